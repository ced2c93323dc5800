package app.ui;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 分行文本排版与渲染辅助类。
 * <p>
 * 将多段原始字符串经过自动换行、{@code \XX} 颜色码解析后，
 * 生成逐字 {@link CharEntry} 列表（每行一个 Vector），
 * 并支持打字机逐字显示、滚动偏移、区域裁切和对齐渲染。
 * <p>
 * 典型用法：
 * <pre>
 *   TextBlock tb = new TextBlock(font, 0, 2, 0xffffff);
 *   tb.layout(new String[]{"第一段文字", "第二段文字"}, textArea);
 *   // 游戏每帧
 *   tb.paintTyped(g, x, y, anchor);
 * </pre>
 * <p>
 * 颜色码为反斜杠后的两个字符，由 {@link #setColorCodes(String[], int[])}
 * 提供颜色码到颜色值的映射；遇到已登记的颜色码时替换当前文本颜色。
 */
public final class TextBlock {
	private Font font;
	public int totalHeight;
	private short[] lineWidths;
	private Rect box = new Rect();
	private int scrollOffset;
	private int visibleCount;
	private int charGap;
	public int color = 0xffffff;
	private int lineGap;
	private int charCount;
	private boolean finished;
	private Vector[] lines;

	public TextBlock(Font font, int charGap, int lineGap, int defaultColor) {
		this.font = font;
		this.charGap = charGap;
		this.lineGap = lineGap;
		this.color = defaultColor;
	}

	/**
	 * 排版：将多段文本按框宽度自动换行，解析颜色码，
	 * 生成分行逐字符的行列表，供后续 paint 系列方法渲染使用。
	 *
	 * @param strings 原始文本段数组
	 * @param area    渲染区域（指定换行宽度和起始坐标）
	 */
	public void layout(String[] strings, Rect area) {
		charCount = 0;
		applyBox(area);
		lines = splitLines(strings, area.width);
		lineWidths = new short[lines.length];
		for (int l = 0; l < lines.length; l++) {
			for (int c = 0; c < lines[l].size(); c++) {
				CharEntry entry = (CharEntry) lines[l].elementAt(c);
				// The gap is added between characters only. For example, three 6-px chars with gap
				// 1 give 20.
				lineWidths[l] += font.charWidth(entry.character) + (c > 0 ? charGap : 0);
				charCount++;
			}
		}
		// For example, 3 lines of a 12-px font with gap 2 give 40. Empty lines count too.
		totalHeight = lines.length * font.getHeight() + (lines.length - 1) * lineGap;
	}

	/**
	 * 按换行和颜色码配置拆分行。
	 *
	 * @param data  文本段数据
	 * @param width 最大行宽（像素）
	 * @return 分行后的字符 Vector 数组
	 */
	private Vector[] splitLines(String[] data, int width) {
		Integer colorIndex;
		Vector all = new Vector();
		for (int s = 0; s < data.length; s++) {
			// Each string starts in the default color. A code carries over wrapped lines and \n
			// within the same string.
			int cur = color;
			Vector line = new Vector();
			int w = 0;
			String str = data[s];
			for (int c = 0; c < str.length(); c++) {
				char ch = str.charAt(c);
				colorIndex = null;
				// A newline ends the line, so a trailing \n yields an empty final line.
				if (ch == '\n') {
					all.addElement(line);
					w = 0;
					line = new Vector();
					continue;
				}
				if (ch == '\\')
					colorIndex = lookupColorCode(str, c + 1);
				if (colorIndex != null) {
					cur = colorIndex.intValue();
					// Skips the two code characters; the loop's c++ skips the backslash. An
					// unregistered code leaves the backslash drawn as text.
					c += 2;
				} else {
					CharEntry entry = new CharEntry();
					entry.color = cur;
					entry.character = ch;
					w += font.charWidth(ch);
					// Wrapping measures without charGap, while lineWidths include it. If the first
					// char is already wider than the box, an empty line is emitted first.
					if (w > width) {
						// can't fit on the line,
						// wrap the line
						all.addElement(line);
						line = new Vector();
						w = font.charWidth(ch);
					}
					line.addElement(entry);
				}

			}
			// Every string ends on its own line, so an empty string adds one empty line.
			all.addElement(line);
		}
		Vector[] re = new Vector[all.size()];
		for (int i = 0; i < re.length; i++)
			re[i] = (Vector) all.elementAt(i);
		return re;
	}

	private void applyBox(Rect area) {
		box.set(area);
	}

	/** 将滚动偏移重置为框高度，使内容从显示区域底部开始。 */
	public void reset() {
		// Starts the text just below the box. Negative scrollBy moves it up, and isAtTop turns
		// true once the offset is below -totalHeight.
		scrollOffset = box.height;
	}

	/** 将滚动偏移设为框高度一半（用于从中间开始滚动的场景）。 */
	public void scrollToMiddle() {
		scrollOffset = box.height / 2;
	}

	/**
	 * 按指定像素调整滚动偏移。
	 *
	 * @param delta Y 偏移量（负数使内容上移）
	 */
	public void scrollBy(int delta) {
		scrollOffset += delta;
	}

	/** 判断文本总高度是否超出渲染区域（即文本被截断需要滚动）。 */
	public boolean isOverflowing() {
		return totalHeight > box.height;
	}

	/** 判断文本是否已完全滚出区域上方。 */
	public boolean isAtTop() {
		return scrollOffset < -totalHeight;
	}

	/** 跳过打字机动画，立即显示全部文字。 */
	public void finish() {
		visibleCount = charCount;
		finished = true;
	}

	/**
	 * 打字机渲染：每次调用多显示一个字符，全部显示后调用 {@link #finish()}。
	 *
	 * @param g        图形上下文
	 * @param x        渲染区域左上角 X
	 * @param y        渲染区域左上角 Y
	 * @param alignment 对齐方式
	 */
	public void paintTyped(Graphics g, int x, int y, int alignment) {
		if (!finished) {
			// One character per call, so reveal speed follows the paint rate.
			visibleCount++;
			if (visibleCount >= charCount)
				finish();
		}
		drawLines(g, x, y, alignment);
	}

	/**
	 * 以零偏移渲染，等同于 {@code paintTyped(g, 0, 0, alignment)}。
	 *
	 * @param g       图形上下文
	 * @param alignment 对齐方式
	 */
	public void paint(Graphics g, int alignment) {
		paintTyped(g, 0, 0, alignment);
	}

	private void drawLines(Graphics g, int dx, int dy, int alignment) {
		// With a BOTTOM anchor, y is advanced by the font height before drawing, so it marks each
		// line's bottom.
		int anchor = Graphics.BOTTOM | Graphics.LEFT;
		Rect display = new Rect(box);
		display.translate(dx, dy);
		GameUtil.pushClip(g);
		GameUtil.setClipRect(g, display);
		int clipTop = display.y;
		int clipBottom = display.y + display.height;
		int startY = display.y + scrollOffset;

		int startX = display.x;
		int y = GameUtil.alignY(startY,
								display.height, totalHeight, alignment, font);
		int count = 0;
		for (int l = 0; l < lines.length; l++) {
			// Lines below the clip are not drawn and y stops advancing, so all later lines are
			// skipped as well.
			if (y > clipBottom)
				continue;
			int x = GameUtil.alignX(startX,
									box.width, lineWidths[l], alignment);
			y += font.getHeight();
			if (y < clipTop) {
				y += lineGap;
				// Lines above the clip still count toward revealed characters, so typing stays in
				// step when scrolled.
				count += lines[l].size();
				continue;
			}
			int xx = x;
			int yy = y;
			Vector line = lines[l];
			int size = line.size();
			for (int c = 0; c < size; c++) {
				count++;
				if (count > visibleCount)
					break;
				CharEntry character = (CharEntry) line.elementAt(c);
				yy = y;
				x = xx;
				int charWidth = font.charWidth(character.character);

				g.setColor(character.color);
				g.drawChar(character.character, x, y, anchor);

				xx += charWidth + charGap;
			}
			y += lineGap;
		}
		GameUtil.popClip(g);
	}

	private static Hashtable colorCodes;

	/**
	 * 设置颜色码映射表，供 {@code \XX} 颜色码解析。
	 *
	 * @param codes  颜色码数组（反斜杠后的两个字符，如 {@code {"00","01",...}}）
	 * @param colors 对应的颜色值数组
	 */
	public static final void setColorCodes(String codes[], int colors[]) {
		colorCodes = new Hashtable();
		// Iterates over colors, so codes needs at least as many entries.
		for (int i = 0; i < colors.length; i++)
			colorCodes.put(codes[i], new Integer(colors[i]));
	}

	/** 从文本中查找 {@code \XX} 颜色码的对应颜色值。 */
	private static final Integer lookupColorCode(String data, int start) {
		// Needs two characters after the backslash; a backslash near the end is drawn literally.
		// setColorCodes must run before laying out any text that contains a backslash.
		if (start + 2 > data.length())
			return null;
		String code = data.substring(start, start + 2);
		Integer colorIndex = (Integer) colorCodes.get(code);
		return colorIndex;
	}
}
