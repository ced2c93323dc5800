/*
 * Runs a fixed-rate paint loop on a full-screen canvas and turns key and pointer events into
 * per-frame state that subclasses read while drawing. A background thread calls repaint and
 * serviceRepaints, then sleeps out the rest of each frame interval. Each paint first moves the key
 * bits gathered since the last frame into the snapshots read by isKeyPressed and isKeyHeld, then
 * snapshots the pointer, and only then calls renderFrame. Keys are numbered in registration order,
 * each owning one bit of a long mask, and public static masks let callers test single keys or
 * combos. Screen size, viewport and key state are static, so every instance shares them.
 */
package app.ui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen extends FullCanvas implements Runnable {
	/**
	 * Target frame length in milliseconds; run waits out whatever part of it a paint did not use.
	 */
	public static int frameInterval = 80;

	/**
	 * Computed once at class initialisation from the starting interval: 1000 / 80 = 12, plus 1
	 * gives 13. Later changes to frameInterval do not update it.
	 */
	public static final byte frameCap = (byte) (1000 / GameScreen.frameInterval + 1);

	/**
	 * Identifies the thread allowed to keep looping. run exits once this no longer refers to
	 * itself, so clearing or replacing it ends the old loop after its current frame. Volatile so
	 * the loop thread sees the change.
	 */
	protected volatile Thread gameThread;

	/**
	 * Milliseconds the last repaint plus serviceRepaints took.
	 */
	protected long frameTime;

	public static PointerState pointer;

	public static int leftSoftKey;

	public static int rightSoftKey;

	public static boolean running = true;

	public static boolean autoRepaint = true;

	public static boolean lifecycleOnShow = true;

	public static boolean vibrationSupported = false;

	public static boolean debugOverlay = false;

	public static boolean swapSoftKeys = false;

	public static boolean paused = false;

	public static int screenWidth;

	public static int screenHeight;

	public static int halfScreenWidth;

	public static int halfScreenHeight;

	public static int viewWidth;

	public static int viewHeight;

	public static int halfViewWidth;

	public static int halfViewHeight;

	public static int viewOffsetX;

	public static int viewOffsetY;

	/**
	 * Known width and height pairs; setScreenSize stores the 1-based position of an exact match in
	 * screenModeIndex.
	 */
	private static final short[][] screenModes = new short[][] { { 128, 128 }, { 128, 149 }, { 128, 160 }, { 176, 204 }, { 176, 205 }, { 176, 206 }, { 176, 208 }, { 208, 208 }, { 176, 220 }, { 240, 304 }, { 240, 320 }, { 320, 240 }, { 360, 360 } };

	/**
	 * 0 when the size matched no entry in screenModes, otherwise that entry's index plus one; for
	 * 320 by 240 it is 12.
	 */
	public static byte screenModeIndex;

	public static int tileSize;

	/**
	 * When false, applyViewOffset and removeViewOffset leave the Graphics untouched.
	 */
	public static boolean viewTranslated;

	/**
	 * Snapshots taken at the start of each paint. The query methods read only these, so every
	 * check within one frame sees the same keys.
	 */
	private static long prevPressedKeys;

	private static long prevReleasedKeys;

	private static long prevHeldKeys;

	/**
	 * Bits of keys that went down since the last paint; cleared each time updateKeyState snapshots
	 * them.
	 */
	protected static long pendingPressed;

	protected static long pendingReleased;

	/**
	 * Bits of keys currently down, kept across frames until the matching key-up.
	 */
	protected static long heldKeys;

	private static int pollInterval = 500;

	/**
	 * Two rows indexed by key bit: row 0 holds the previous press time and row 1 the latest, in
	 * milliseconds.
	 */
	private static long[][] keyTimestamps;

	/**
	 * When 1, soft keys and released keys drop out of heldKeys; init sets it to 0.
	 */
	private byte keyMode;

	public static long keyM;

	public static long keyR;

	public static long keyT;

	public static long keyY;

	public static long keyF;

	public static long keyG;

	public static long keyH;

	public static long keyV;

	public static long keyB;

	public static long keyN;

	public static long keyU;

	public static long keyJ;

	public static long actionUp;

	public static long keySoftLeft;

	public static long keySoftRight;

	public static long actionDown;

	public static long actionLeft;

	public static long actionRight;

	public static long actionFire;

	public static long upCombo;

	public static long downCombo;

	public static long leftCombo;

	public static long rightCombo;

	public static long fireCombo;

	public static long softRightCombo;

	/**
	 * Parallel tables filled by addKey. A key's slot index is also its bit position in every mask,
	 * so at most 64 keys fit in a long.
	 */
	private int[] keyCodes = new int[64];

	private long[] keyMasks = new long[64];

	private boolean[] keyIsAction = new boolean[64];

	private int keyCount = 0;

	protected void keyPressed(int keyCode) {
		this.handleKeyDown(keyCode);
	}

	protected void keyReleased(int keyCode) {
		this.handleKeyUp(keyCode);
	}

	/**
	 * The order matters. Screen size and viewport are set before anything lays out, and init
	 * registers keys before sizing keyTimestamps. The 320 by 240 size matches a screenModes entry,
	 * so screenModeIndex becomes 12 and the viewport covers the whole screen with zero offsets.
	 */
	public GameScreen() {
		GameScreen.setScreenSize(320, 240);
		GameScreen.initDefaults();
		this.init();
		GameUtil.initFont();
		pointer = new PointerState();
	}

	private void init() {
		leftSoftKey = -6;
		rightSoftKey = -7;
		// The swap only exchanges these two int fields; registerKeys binds keySoftLeft and
		// keySoftRight to the literal codes -6 and -7.
		if (swapSoftKeys) {
			int swap = leftSoftKey;
			leftSoftKey = rightSoftKey;
			rightSoftKey = swap;
		}

		// Must come before setKeyMode, which sizes keyTimestamps from keyCount. With no keys
		// registered yet the array would have zero columns and recordKeyTime would index past it.
		this.registerKeys();
		this.setKeyMode((byte) 0);
	}

	public void startLoop() {
		this.gameThread = null;
		// Replacing the field makes any earlier loop thread fail its identity check and exit.
		this.gameThread = new Thread(this);
		this.gameThread.start();
		// With lifecycleOnShow false, the start and stop hooks follow the loop rather than
		// showNotify and hideNotify.
		if (!GameScreen.lifecycleOnShow) {
			this.onStart();
		}

	}

	public void stopLoop() {
		if (!GameScreen.lifecycleOnShow) {
			this.onStop();
		}

		this.gameThread = null;
	}

	/**
	 * Ends the loop like stopLoop but never calls onStop.
	 */
	public void abortLoop() {
		this.gameThread = null;
	}

	public void run() {
		Thread current = Thread.currentThread();
		// Exits once gameThread is cleared or points at a newer thread. A pending wait still runs
		// out first, so the stop can lag by up to one frame interval.
		while (current == this.gameThread) {
			try {
				long start = System.currentTimeMillis();
				// serviceRepaints blocks until paint has finished, so frameTime measures the whole
				// frame's drawing. Example: a 30 ms paint leaves a 50 ms wait, giving an 80 ms
				// frame.
				this.repaint();
				this.serviceRepaints();
				this.frameTime = System.currentTimeMillis() - start;
				// The strict test keeps the wait argument positive, since wait(0) would block with
				// no timeout.
				if (this.frameTime < GameScreen.frameInterval) {
					synchronized (this) {
						this.wait(GameScreen.frameInterval - this.frameTime);
					}
				} else {
					// A frame that ran over gets no sleep, just a yield before the next repaint.
					Thread.yield();
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

	}

	protected void showNotify() {
		if (GameScreen.lifecycleOnShow) {
			this.onStart();
		}

	}

	protected void hideNotify() {
		if (GameScreen.lifecycleOnShow) {
			this.onStop();
		}

	}

	protected abstract void onStart();

	protected abstract void onStop();

	protected void paint(Graphics graphics) {
		// Key snapshots must be taken before rendering so renderFrame sees this frame's presses.
		// Events arriving mid-paint go into the pending masks for the next frame.
		this.updateKeyState();
		GameScreen.pointer.endFrame();
		this.renderFrame(graphics);
	}

	protected abstract void renderFrame(Graphics graphics);

	public static void setScreenSize(int width, int height) {
		GameScreen.screenWidth = width;
		GameScreen.screenHeight = height;
		GameScreen.halfScreenWidth = GameScreen.screenWidth / 2;
		GameScreen.halfScreenHeight = GameScreen.screenHeight / 2;
		GameScreen.screenModeIndex = 0;

		for (int mode = 0; mode < GameScreen.screenModes.length; ++mode) {
			if (width == GameScreen.screenModes[mode][0] && height == GameScreen.screenModes[mode][1]) {
				GameScreen.screenModeIndex = (byte) (mode + 1);
				break;
			}
		}

		// HCENTER with BOTTOM and a request equal to the screen size gives zero offsets; only a
		// later, smaller setViewport moves the view.
		GameScreen.setViewport(GameScreen.screenWidth, GameScreen.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
	}

	public static void setViewport(int reqWidth, int reqHeight, int align) {
		// The view never exceeds the screen. Example: on 320 by 240, a 240 by 200 request with
		// HCENTER and BOTTOM gives viewOffsetX (320 - 240) / 2 = 40 and viewOffsetY 240 - 200 =
		// 40.
		GameScreen.viewWidth = Math.min(GameScreen.screenWidth, reqWidth);
		GameScreen.viewHeight = Math.min(GameScreen.screenHeight, reqHeight);
		GameScreen.halfViewWidth = GameScreen.viewWidth / 2;
		GameScreen.halfViewHeight = GameScreen.viewHeight / 2;
		// LEFT wins over HCENTER, which wins over RIGHT. With none of the three set, viewOffsetX
		// keeps its previous value, and the same holds vertically.
		if ((align & Graphics.LEFT) != 0) {
			GameScreen.viewOffsetX = 0;
		} else if ((align & Graphics.HCENTER) != 0) {
			GameScreen.viewOffsetX = (GameScreen.screenWidth - GameScreen.viewWidth) / 2;
		} else if ((align & Graphics.RIGHT) != 0) {
			GameScreen.viewOffsetX = GameScreen.screenWidth - GameScreen.viewWidth;
		}

		if ((align & Graphics.TOP) != 0) {
			GameScreen.viewOffsetY = 0;
		} else if ((align & Graphics.VCENTER) != 0) {
			GameScreen.viewOffsetY = (GameScreen.screenHeight - GameScreen.viewHeight) / 2;
		} else if ((align & Graphics.BOTTOM) != 0) {
			GameScreen.viewOffsetY = GameScreen.screenHeight - GameScreen.viewHeight;
		}
	}

	static void initDefaults() {
		GameScreen.tileSize = 8;
	}

	public static void setViewTranslated(boolean translated) {
		GameScreen.viewTranslated = translated;
	}

	/**
	 * Translations add up on a Graphics, so each call must be paired with removeViewOffset under
	 * the same offsets and flag to restore the origin.
	 */
	public static void applyViewOffset(Graphics graphics) {
		if (GameScreen.viewTranslated) {
			if (GameScreen.viewOffsetX == 0 && GameScreen.viewOffsetY == 0) {
				return;
			}

			graphics.translate(GameScreen.viewOffsetX, GameScreen.viewOffsetY);
		}

	}

	public static void removeViewOffset(Graphics graphics) {
		if (GameScreen.viewTranslated) {
			if (GameScreen.viewOffsetX == 0 && GameScreen.viewOffsetY == 0) {
				return;
			}

			graphics.translate(-GameScreen.viewOffsetX, -GameScreen.viewOffsetY);
		}

	}

	private void setKeyMode(byte mode) {
		// Reallocating clears every recorded press time.
		GameScreen.keyTimestamps = new long[2][this.keyCount()];
		this.keyMode = mode;
	}

	private void updateKeyState() {
		// Moves this frame's gathered edges into the snapshots and starts fresh accumulation.
		// heldKeys carries over, so a key held across frames stays held.
		GameScreen.prevPressedKeys = GameScreen.pendingPressed;
		GameScreen.prevHeldKeys = GameScreen.heldKeys;
		GameScreen.prevReleasedKeys = GameScreen.pendingReleased;
		GameScreen.pendingPressed = 0;
		GameScreen.pendingReleased = 0;
		// in key mode 1 the soft keys only count for a single frame
		if (this.keyMode == 1) {
			GameScreen.heldKeys &= ~GameScreen.keySoftLeft;
			GameScreen.heldKeys &= ~GameScreen.keySoftRight;
		}

	}

	/**
	 * Finds the first registered slot whose code matches and sets its bit. For action slots the
	 * raw code is first turned into a game action, so letter slots match the code as typed while
	 * arrow and fire slots match whichever key the device maps to that action. Because the loop
	 * stops at the first match, one key sets at most one bit.
	 */
	private void handleKeyDown(int keyCode) {
		long previousHeld = GameScreen.heldKeys;
		int count = this.keyCount();

		for (int index = 0; index < count; ++index) {
			int code = keyCode;
			if (this.isActionKey(index)) {
				code = this.getGameAction(keyCode);
			}

			if (this.keyCodeAt(index) == code) {
				GameScreen.heldKeys |= this.keyMaskAt(index);
				break;
			}
		}

		// Keeps only bits that went from 0 to 1, so a key that is already held adds no new press.
		// Example: previous 0b0100 and now 0b0110 gives 0b0010.
		long newlyPressed = (GameScreen.heldKeys ^ previousHeld) & ~previousHeld;
		GameScreen.pendingPressed |= newlyPressed;
		if (newlyPressed != 0) {
			// newlyPressed has at most one bit, so log2 yields that key's slot.
			recordKeyTime(newlyPressed);
		}

	}

	private void handleKeyUp(int keyCode) {
		long previousHeld = GameScreen.heldKeys;
		int count = this.keyCount();

		for (int index = 0; index < count; ++index) {
			int code = keyCode;
			if (this.isActionKey(index)) {
				code = this.getGameAction(keyCode);
			}

			if (this.keyCodeAt(index) == code) {
				GameScreen.heldKeys &= ~this.keyMaskAt(index);
				break;
			}
		}

		// Bits that were set before and are clear now, that is, keys just let go.
		GameScreen.pendingReleased |= (GameScreen.heldKeys ^ previousHeld) & previousHeld;
		if (this.keyMode == 1) {
			GameScreen.heldKeys &= ~GameScreen.pendingReleased;
		}

	}

	/**
	 * True for the one frame after the key went down. A press and release between two paints still
	 * shows here, though isKeyHeld may not.
	 */
	public static boolean isKeyPressed(long keyMask) {
		return (GameScreen.prevPressedKeys & keyMask) != 0;
	}

	/**
	 * Reads the held snapshot, so it stays true each frame until the frame after the key-up.
	 */
	public static boolean isKeyHeld(long keyMask) {
		return (GameScreen.prevHeldKeys & keyMask) != 0;
	}

	/**
	 * Drops every pending and snapshot bit, so keys still physically down read as up until their
	 * next keyPressed.
	 */
	public static void clearKeyState() {
		GameScreen.pendingPressed = 0;
		GameScreen.heldKeys = 0;
		GameScreen.pendingReleased = 0;
		GameScreen.prevPressedKeys = 0;
		GameScreen.prevHeldKeys = 0;
		GameScreen.prevReleasedKeys = 0;
	}

	public static boolean anyKeyPressed() {
		return GameScreen.prevPressedKeys != 0;
	}

	/**
	 * A mask with several bits, such as a combo, matches if any of its keys is pressed or held.
	 */
	public static boolean isKeyActive(long keyMask) {
		return GameScreen.isKeyPressed(keyMask) || GameScreen.isKeyHeld(keyMask);
	}

	/**
	 * Shifts the latest time into row 0 before writing the new one, so the gap between the two
	 * rows is the interval between that key's last two presses.
	 */
	private static void recordKeyTime(long keyMask) {
		int bit = GameUtil.log2(keyMask);
		GameScreen.keyTimestamps[0][bit] = GameScreen.keyTimestamps[1][bit];
		GameScreen.keyTimestamps[1][bit] = System.currentTimeMillis();
	}

	private long registerKey(int keyCode) {
		return this.addKey(keyCode, false);
	}

	private long registerActionKey(int keyCode) {
		return this.addKey(keyCode, true);
	}

	private long addKey(int keyCode, boolean isAction) {
		// Slots are handed out in call order, so the first registered key gets 1L << 0.
		long mask = 1L << this.keyCount;
		this.keyCodes[this.keyCount] = keyCode;
		this.keyMasks[this.keyCount] = mask;
		this.keyIsAction[this.keyCount] = isAction;
		++this.keyCount;
		return mask;
	}

	private int keyCount() {
		return this.keyCount;
	}

	private int keyCodeAt(int index) {
		return this.keyCodes[index];
	}

	private long keyMaskAt(int index) {
		return this.keyMasks[index];
	}

	private boolean isActionKey(int index) {
		return this.keyIsAction[index];
	}

	/**
	 * Pointer callbacks only record positions; PointerState exposes them after endFrame in the
	 * next paint.
	 */
	protected void pointerPressed(int x, int y) {
		GameScreen.pointer.onPressed(x, y);
	}

	protected void pointerReleased(int x, int y) {
		GameScreen.pointer.onReleased(x, y);
	}

	protected void pointerDragged(int x, int y) {
		GameScreen.pointer.onDragged(x, y);
	}

	// key codes of a QWERTY keypad are the ASCII codes of its characters
	private void registerKeys() {
		short codeQ = 113;
		short codeW = 119;
		short codeE = 101;
		short codeR = 114;
		short codeT = 116;
		short codeY = 121;
		short codeU = 117;
		short codeI = 105;
		short codeO = 111;
		short codeP = 112;
		short codeA = 97;
		short codeS = 115;
		short codeD = 100;
		short codeF = 102;
		short codeG = 103;
		short codeH = 104;
		short codeJ = 106;
		short codeK = 107;
		short codeL = 108;
		short codeBackspace = 8;
		short codeZ = 122;
		short codeX = 120;
		short codeC = 99;
		short codeV = 118;
		short codeB = 98;
		short codeN = 110;
		short codeM = 109;
		short codeComma = 44;
		short codePeriod = 46;
		short codeEnter = 10;
		short codeSymbol = (short) (-50);
		short codeSpace = 32;
		short codeApostrophe = 39;
		// Registration order fixes the bit numbers. Q gets bit 0, so R is slot 3 with mask 8 and T
		// is slot 4 with mask 16. Letters, punctuation, space and the symbol key fill slots 0 to
		// 32, the soft keys 33 and 34, and the five action keys 35 to 39.
		this.registerKey(codeQ);
		this.registerKey(codeW);
		this.registerKey(codeE);
		long maskR = this.registerKey(codeR);
		long maskT = this.registerKey(codeT);
		long maskY = this.registerKey(codeY);
		long maskU = this.registerKey(codeU);
		this.registerKey(codeI);
		this.registerKey(codeO);
		this.registerKey(codeP);
		this.registerKey(codeA);
		this.registerKey(codeS);
		this.registerKey(codeD);
		long maskF = this.registerKey(codeF);
		long maskG = this.registerKey(codeG);
		long maskH = this.registerKey(codeH);
		long maskJ = this.registerKey(codeJ);
		this.registerKey(codeK);
		this.registerKey(codeL);
		this.registerKey(codeBackspace);
		this.registerKey(codeZ);
		this.registerKey(codeX);
		this.registerKey(codeC);
		long maskV = this.registerKey(codeV);
		long maskB = this.registerKey(codeB);
		long maskN = this.registerKey(codeN);
		long maskM = this.registerKey(codeM);
		this.registerKey(codeComma);
		this.registerKey(codePeriod);
		this.registerKey(codeEnter);
		this.registerKey(codeSymbol);
		this.registerKey(codeSpace);
		this.registerKey(codeApostrophe);
		GameScreen.keyM = maskM;
		GameScreen.keyR = maskR;
		GameScreen.keyT = maskT;
		GameScreen.keyY = maskY;
		GameScreen.keyF = maskF;
		GameScreen.keyG = maskG;
		GameScreen.keyH = maskH;
		GameScreen.keyV = maskV;
		GameScreen.keyB = maskB;
		GameScreen.keyN = maskN;
		GameScreen.keyU = maskU;
		GameScreen.keyJ = maskJ;
		GameScreen.keySoftLeft = this.registerKey(-6);
		GameScreen.keySoftRight = this.registerKey(-7);
		// Action slots hold the Canvas game action constants, matched against getGameAction of
		// each incoming key.
		GameScreen.actionUp = this.registerActionKey(UP);
		GameScreen.actionDown = this.registerActionKey(DOWN);
		GameScreen.actionLeft = this.registerActionKey(LEFT);
		GameScreen.actionRight = this.registerActionKey(RIGHT);
		GameScreen.actionFire = this.registerActionKey(FIRE);
		// Each combo ORs a letter key with the matching action key, so isKeyPressed(upCombo) is
		// true for either T or UP.
		GameScreen.upCombo = GameScreen.keyT | GameScreen.actionUp;
		GameScreen.downCombo = GameScreen.keyB | GameScreen.actionDown;
		GameScreen.leftCombo = GameScreen.keyF | GameScreen.actionLeft;
		GameScreen.rightCombo = GameScreen.keyH | GameScreen.actionRight;
		// fireCombo also includes the left soft key.
		GameScreen.fireCombo = GameScreen.keyG | GameScreen.actionFire | GameScreen.keySoftLeft;
		GameScreen.softRightCombo = GameScreen.keySoftRight;
	}
}
