/*
 * Static helpers shared by the screens: outlined text, full-view fills, a stack of saved clip
 * rectangles, alignment arithmetic, one-record persistence through the record store API, sorting
 * of int tables, random ranges, bit index lookup and sending a text message. Clip and font state
 * sit in static fields, so pushClip and popClip calls must pair up across whatever code draws in
 * between.
 */
package app.ui;

import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GameUtil {
	public static Font defaultFont;

	private static Font currentFont;

	public static int hanCharWidth;

	public static int fontHeight;

	private static Vector clipStack = new Vector();

	private static Random random = new Random();

	private GameUtil() {
	}

	public static void drawImageRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor) {
		graphics.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
	}

	public static void fillScreen(Graphics graphics, int color) {
		// The clip stays set to the view area after return; wrap the call in pushClip and popClip
		// to keep an earlier clip.
		graphics.setClip(0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
		graphics.setColor(color);
		graphics.fillRect(0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
	}

	public static void clearScreen(Graphics graphics) {
		fillScreen(graphics, 0x00000000);
	}

	public static void drawOutlinedText(Graphics graphics, String text,
	        int x, int y, int fillColor, int strokeColor, int anchor) {
		int color = graphics.getColor();

		// Eight copies in the stroke colour, each one pixel off in a neighbouring direction, form
		// a border, and the fill copy drawn last covers the middle. The caller's colour is
		// restored at the end.
		graphics.setColor(strokeColor);
		graphics.drawString(text, x - 1, y - 1, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x + 1, y - 1, anchor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x - 1, y + 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.drawString(text, x + 1, y + 1, anchor);

		graphics.setColor(fillColor);
		graphics.drawString(text, x, y, anchor);
		graphics.setColor(color);
	}

	public static void initFont() {
		// Face 0, style 0 and size 8 are the MIDP constants for system face, plain style and small
		// size. This sets only defaultFont; the metric fields stay unset until setFont runs.
		GameUtil.defaultFont = Font.getFont(0, 0, 8);
	}

	public static void setFont(Font font) {
		GameUtil.currentFont = font;
		// Width of this one character is cached together with the line height for layout code.
		GameUtil.hanCharWidth = GameUtil.currentFont.charWidth('路');
		GameUtil.fontHeight = GameUtil.currentFont.getHeight();
	}

	public static Font getFont() {
		return GameUtil.currentFont;
	}

	public static void setClipRect(Graphics graphics, Rect rect) {
		graphics.setClip(rect.x, rect.y, rect.width, rect.height);
	}

	public static void pushClip(Graphics graphics) {
		Rect clip = new Rect(graphics.getClipX(), graphics.getClipY(),
		        graphics.getClipWidth(), graphics.getClipHeight());
		// Pushes a copy of the current clip. popClip restores the most recent one and does nothing
		// when the stack is empty.
		GameUtil.clipStack.addElement(clip);
	}

	public static void popClip(Graphics graphics) {
		int size = GameUtil.clipStack.size();
		if (size > 0) {
			int last = size - 1;
			Rect clip = (Rect) GameUtil.clipStack.elementAt(last);

			graphics.setClip(clip.x, clip.y, clip.width, clip.height);
			GameUtil.clipStack.removeElementAt(last);
		}

	}

	public static int alignX(int x, int width, int contentWidth,
	        int align) {
		int x2 = x;
		if ((align & Graphics.LEFT) != 0) {
			x2 = x;
		} else if ((align & Graphics.HCENTER) != 0) {
			// Halves are taken with shifts, so odd sizes round down. Example: x 10, width 100 and
			// content 30 give 10 + 50 - 15 = 45.
			x2 = x + (width >> 1) - (contentWidth >> 1);
		} else if ((align & Graphics.RIGHT) != 0) {
			x2 = x + width - contentWidth;
		}

		return x2;
	}

	public static int alignY(int y, int height, int contentHeight,
	        int align, Font font) {
		int y2 = y;
		if ((align & Graphics.TOP) != 0) {
			y2 = y;
		} else if ((align & Graphics.VCENTER) != 0) {
			y2 = y + (height >> 1) - (contentHeight >> 1);
		} else if ((align & Graphics.BOTTOM) != 0) {
			y2 = y + height - contentHeight;
		}

		return y2;
	}

	public static void saveRecord(String name, byte[] data) {
		RecordStore store = null;
		try {
			// Opened with create set, so a missing store is made. The store keeps one record:
			// record ID 1 is overwritten when any record exists, otherwise the first add gets ID
			// 1. Errors are printed, not passed to the caller.
			store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}

			store.closeRecordStore();
			store = null;
		} catch (Exception exception) {
			exception.printStackTrace();
			closeRecordStore(store);
		}

	}

	public static byte[] loadRecord(String name) {
		byte[] data = null;
		RecordStore store = null;

		try {
			// Returns null when the store is new or empty, or when any step fails.
			store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() > 0) {
				data = store.getRecord(1);
			}

			store.closeRecordStore();
			store = null;
		} catch (Exception exception) {
			exception.printStackTrace();
			closeRecordStore(store);
		}

		return data;
	}

	// closes a store that a failed read or write left open
	private static void closeRecordStore(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	// selection sort of the rows by one column, swapping whole rows
	public static boolean sortRowsByColumn(int[][] rows, int column, boolean ascending) {
		if (rows == null) {
			return false;
		}
		// Column count comes from the first row, and every row must be at least that long.
		int columnCount = rows[0].length;
		if (column < 0 || column > columnCount - 1) {
			return false;
		}

		// One scratch row is reused for every swap.
		int[] swapRow = new int[columnCount];

		for (int row = 0; row < rows.length - 1; ++row) {
			int selected = row;

			for (int other = row + 1; other < rows.length; ++other) {
				// Strict comparisons keep the earliest of equal values as the pick.
				if (ascending ? rows[selected][column] > rows[other][column] : rows[selected][column] < rows[other][column]) {
					selected = other;
				}
			}

			for (int col = 0; col < columnCount; ++col) {
				swapRow[col] = rows[row][col];
				rows[row][col] = rows[selected][col];
				rows[selected][col] = swapRow[col];
			}
		}

		return true;
	}

	public static int randomInt(int min, int max) {
		// The left shift followed by an unsigned right shift clears the sign bit, leaving a value
		// from 0 up to Integer.MAX_VALUE. The remainder then lands from min up to max - 1.
		// Example: min 5 and max 10 give 5 to 9.
		return (GameUtil.random.nextInt() << 1 >>> 1) % (max - min) + min;
	}

	/**
	 * Returns the index of the highest set bit, so 8 gives 3 and 12 also gives 3. Zero and
	 * negatives return Integer.MIN_VALUE.
	 */
	public static int log2(long value) {
		if (value <= 0) {
			return Integer.MIN_VALUE;
		} else {
			int exponent = 0;

			while ((value >>= 1) != 0) {
				++exponent;
			}

			return exponent;
		}
	}

	public static void sendSms(String phoneNumber, String message) throws Exception {
		GameUtil.sendSmsMessage(phoneNumber, message);
	}

	private static void sendSmsMessage(String phoneNumber, String message) throws Exception {
		// Wireless messaging address built from the number. The connection is closed in finally
		// even when send fails, and the exception still propagates.
		String connectionUrl = "sms://" + phoneNumber;
		MessageConnection messageConnection = null;

		try {
			messageConnection = (MessageConnection) Connector.open(connectionUrl);
			TextMessage textMessage = (TextMessage) messageConnection
			        .newMessage("text");
			textMessage.setPayloadText(message);
			messageConnection.send(textMessage);
		} finally {
			if (messageConnection != null) {
				messageConnection.close();
			}

		}

	}
}
