/*
 * One stackable panel class whose mode, fixed at construction, chooses which init, update and draw
 * routine runs: settings, help, about, pause, in-game menu, logo splash, story scroll, text dialog
 * or continue prompt. reset builds the per-mode state. update and draw dispatch to the mode's
 * routine and then drive the shared confirm and back buttons. isFinished reports done, the flag
 * the stack checks. Button presses arrive through onValue with the button's value, and a Shutter
 * given this screen as its Handler leads to onEvent, which acts on pendingAction.
 */
package game;

import app.ui.Button;
import app.ui.Component;
import app.ui.Dialog;
import app.ui.GameUtil;
import app.ui.Handler;
import app.ui.ImageCache;
import app.ui.ImageData;
import app.ui.Paginator;
import app.ui.Rect;
import app.ui.ResourceLoader;
import app.ui.TextBlock;
import app.ui.ValueListener;
import app.tilemap.ScrollFrame;
import app.tilemap.Shutter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements Handler, Component, ValueListener {
	
	public final static byte MODE_SETTING = 0x1;
	public final static byte MODE_HELP = 0x2;
	public final static byte MODE_ABOUT = 0x3;
	public final static byte MODE_PAUSE = 0x4;
	public final static byte MODE_MENU = 0x5;
	public final static byte MODE_LOGO = 0x6;
	public final static byte MODE_PLOT = 0x7;
	public final static byte MODE_DIALOG = 0x8;
	public final static byte MODE_CONTINUE = 0x9;
	
	private byte mode;
	private TextBlock panel;
	/**
	 * Starts true and is cleared only in reset, so a screen counts as finished until reset runs.
	 */
	private boolean done = true;
	private Button confirmButton;
	private Button backButton;
	private byte pageIndex;
	/**
	 * Static, so every instance shares it, and each initMenu call replaces the list that
	 * onMenuSelect indexes.
	 */
	private static byte[] itemTypes;
	private Paginator menu;
	private byte logoCount;
	private short[] logoDelays;
	private int[] logoColors;
	private long startTime;
	private short delay;
	private boolean timing;
	private Image logoImage;
	private byte logoIndex;
	private ScrollFrame textFrame;
	/**
	 * Set to 1 by confirming the continue prompt and read later in onEvent. 0 means no action.
	 */
	private byte pendingAction;
	
	public MenuScreen(byte mode) {
		this.mode = mode;
	}
	
	/**
	 * Every mode starts with the same back button wired to onValue. Logo and story modes then set
	 * it to null, and dialog mode swaps in a different kind.
	 */
	public void reset() {
		confirmButton = null;
		backButton = GameUi.createMenuItem((byte) 4);
		backButton.setGroup(2);
		backButton.addListener(this);
		done = false;
		switch (mode) {
		case MODE_SETTING:
			initSettings();
			break;
		case MODE_HELP:
			initHelp();
			break;
		case MODE_ABOUT:
			initAbout();
			break;
		case MODE_PAUSE:
			initPause();
			break;
		case MODE_MENU:
			initMenu();
			break;
		case MODE_LOGO:
			initLogo();
			break;
		case MODE_PLOT:
			initStory();
			break;
		case MODE_DIALOG:
			backButton = GameUi.createMenuItem((byte) 2);
			backButton.setGroup(2);
			backButton.addListener(this);
			break;
		case MODE_CONTINUE:
			initContinueDialog();
			break;
		}
	}
	
	public void update() {
		switch (mode) {
		case MODE_SETTING:
			updateSettings();
			break;
		case MODE_HELP:
			updateHelp();
			break;
		case MODE_ABOUT:
			updateAbout();
			break;
		case MODE_PAUSE:
			updatePause();
			break;
		case MODE_MENU:
			updateMenu();
			break;
		case MODE_LOGO:
			updateLogo();
			break;
		case MODE_PLOT:
			updateStory();
			break;
		case MODE_DIALOG:
			updateTextDialog();
			break;
		case MODE_CONTINUE:
			updateContinue();
			break;
		}
		// Either button may be null, so both are checked before use: logo and story modes have no
		// back button, and several modes have no confirm button.
		if (confirmButton != null) {
			confirmButton.update();
		}
		if (backButton != null) {
			backButton.update();
		}
	}
	
	public void draw(Graphics g) {
		switch (mode) {
		case MODE_SETTING:
			paintSettings(g);
			break;
		case MODE_HELP:
			paintHelp(g);
			break;
		case MODE_ABOUT:
			paintAbout(g);
			break;
		case MODE_PAUSE:
			paintPause(g);
			break;
		case MODE_MENU:
			paintMenu(g);
			break;
		case MODE_LOGO:
			paintLogo(g);
			break;
		case MODE_PLOT:
			paintStory(g);
			break;
		case MODE_DIALOG:
			paintTextDialog(g);
			break;
		case MODE_CONTINUE:
			paintContinue(g);
			break;
		}
		// The buttons are drawn after the mode's content, so they stay on top of full-screen
		// fills.
		if (confirmButton != null) {
			confirmButton.draw(g);
		}
		if (backButton != null) {
			backButton.draw(g);
		}
	}
	
	private void initSettings() {
		setVibrate(SaveStore.vibrationOn);
	}
	
	private void updateSettings() {
		// Either left or right flips the setting. Turning it on vibrates for 500 ms as feedback.
		// The new value is only written to disk through SaveStore.saveOptions when the back button
		// is pressed.
		if (GameScreen.isLeftKeyPressed() || GameScreen.isRightKeyPressed()) {
			setVibrate(!SaveStore.vibrationOn);
		}
	}
	
	private void setVibrate(boolean selected) {
		if (selected) {
			GameMidlet.getInstance().vibrate(500);
		}
		SaveStore.vibrationOn = selected;
	}
	private void paintSettings(Graphics g) {
		GameUtil.fillScreen(g, 0x17263a);
		int x = GameScreen.halfViewWidth;
		// Places the "vibration" label just above the center and the on/off value just below it.
		// The arrows sit one Han character width plus 5 px to each side.
		int y1 = GameScreen.halfViewHeight - GameUtil.fontHeight / 2;
		g.setColor(0x90b5ff);
		g.drawString("设置", x, 3, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xf0f038);
		g.drawString("震动", x, y1 - 2, Graphics.HCENTER | Graphics.BOTTOM);
		if (SaveStore.vibrationOn) {
			g.setColor(0xf0f038);
			g.drawString("开", x, y1 + 2, Graphics.HCENTER | Graphics.TOP);
		} else {
			g.setColor(0xf0f038);
			g.drawString("关", x, y1 + 2, Graphics.HCENTER | Graphics.TOP);
		}
		GameUi.updateArrows();
		GameUi.drawArrows(g, x - GameUtil.hanCharWidth - 5, x
				+ GameUtil.hanCharWidth + 5, y1 + GameUtil.fontHeight / 2);
	}
	
	private void initHelp() {
		pageIndex = 0;
		loadHelpPage();
	}
	
	private void loadHelpPage() {
		panel = GameUi.createTextBlock(GameInfo.helpTexts[pageIndex], panelRect(), true);
	}
	
	private int getPageCount() {
		return GameInfo.helpTexts.length;
	}
	
	/**
	 * Page changes are clamped to the range 0 to count-1, so left on the first page or right on
	 * the last does nothing. Each change rebuilds the panel for the new page.
	 */
	private void updateHelp() {
		if (panel.isOverflowing()) {
			GameUi.scrollTo(panel, 0);
		}
		if (GameScreen.isLeftKeyPressed()) {
			if (pageIndex > 0) {
				pageIndex--;
				loadHelpPage();
			}
		} else if (GameScreen.isRightKeyPressed()) {
			int pageCount = getPageCount();
			if (pageIndex < pageCount - 1) {
				pageIndex++;
				loadHelpPage();
			}
		}
	}
	
	private void paintHelp(Graphics g) {
		GameUtil.fillScreen(g, 0x17263a);
		int x = GameScreen.halfViewWidth;
		int y1 = GameScreen.viewHeight - 3;
		g.setColor(0x90b5ff);
		g.drawString("帮助", x, 0, Graphics.HCENTER | Graphics.TOP);
		panel.paint(g, Graphics.HCENTER | Graphics.TOP);
		int pageCount = getPageCount();
		// Shown 1-based, so with six pages pageIndex 0 reads "1/6".
		String s = new StringBuffer().append(pageIndex + 1).append("/").append(
				pageCount).toString();
		g.setColor(0xffff00);
		g.drawString(s, x, y1, Graphics.HCENTER | Graphics.BOTTOM);
		boolean canPrev = pageIndex != 0;
		boolean canNext = pageIndex != pageCount - 1;
		int y2 = y1 - GameUtil.fontHeight / 2;
		if (canPrev) {
			GameUi.drawLeftArrow(g, GameScreen.halfViewWidth - GameUtil.hanCharWidth
					- 5, y2);
		}
		if (canNext) {
			GameUi.drawRightArrow(g, GameScreen.halfViewWidth + GameUtil.hanCharWidth
					+ 5, y2);
		}
	}
	
	private void initAbout() {
		panel = GameUi.createTextBlock(GameInfo.infoLines, panelRect(), true);
		panel.scrollToMiddle();
	}
	
	private void updateAbout() {
		GameUi.scrollTo(panel, -1);
	}
	
	private void paintAbout(Graphics g) {
		GameUtil.fillScreen(g, 0x17263a);
		g.setColor(0xd7de1e);
		g.drawString("关于", GameScreen.halfScreenWidth, 2,
				Graphics.HCENTER | Graphics.TOP);
		panel.paint(g, Graphics.HCENTER | Graphics.TOP);
	}
		
	/**
	 * Uses a 5 px side margin and a top offset of one text line plus 5 px. With fontHeight 12 on a
	 * 240x320 screen this gives 5, 17, 235, 286, because the last value subtracts that line band
	 * twice.
	 */
	private Rect panelRect() {
		int x1 = 5;
		int y1 = GameUtil.fontHeight + 5;
		int x2 = GameScreen.screenWidth - 5;
		int y2 = GameScreen.screenHeight - y1 - (GameUtil.fontHeight + 5);
		return new Rect(x1, y1, x2, y2);
	}
	
	private void initPause() {
		
	}
	
	private void updatePause() {
		
	}
	
	private void paintPause(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
		GameUtil.drawOutlinedText(g, "暂停", GameScreen.halfViewWidth, GameScreen.halfViewHeight, 0xf0f038, 0x803828, 
				Graphics.HCENTER | Graphics.TOP);
	}
	
	private void initMenu() {
		// Settings mode only holds the vibration toggle, so item 2 (settings) is left out when the
		// device cannot vibrate.
		if (!GameScreen.vibrationSupported) {
			itemTypes = new byte[]{
					1,
					3,
					6
			};
		} else {
			itemTypes = new byte[]{
					1,
					2,
					3,
					6
			};
		}
		Rect rect = panelRect();
		menu = new Paginator();
		menu.layout(rect, itemTypes.length, GameUtil.fontHeight + 2, 5);
		confirmButton = GameUi.createMenuItem((byte) 1);
		confirmButton.setGroup(1);
		confirmButton.addListener(this);
	}
	
	private void updateMenu() {
		if (GameScreen.isUpKeyPressed()) {
			menu.movePrev();
		} else if (GameScreen.isDownKeyPressed()) {
			menu.moveNext();
		}
	}
	
	private void paintMenu(Graphics g) {
		GameUtil.clearScreen(g);
		GameUi.drawIconRow(g, menu, itemTypes);
		int x = menu.centerX;
		int y = 45;
		GameUi.drawArrows(g, x + y, x - y, menu.cursorPosition());
	}
	
	/**
	 * Maps the cursor to an item type. Types 2 and 3 push a new screen above this menu, which
	 * stays underneath. Type 6 asks whether to return to the main menu, with this screen as the
	 * listener for 5 and 6. onValue handles 5 by restarting and has no case for 6, so choosing 6
	 * only closes the dialog.
	 */
	public void onMenuSelect() {
		int id = menu.cursor;
		switch (itemTypes[id]) {
		case 1: // continue
			done = true;
			break;
		case 2:
			GameController.getInstance().screens.push(new MenuScreen(
					MODE_SETTING));
			break;
		case 3:
			GameController.getInstance().screens.push(new MenuScreen(
					MODE_HELP));
			break;
		case 6:
			Dialog d = GameUi.createDialog((byte) 1,
					"是否返回主菜单？", this, 5, 6);
			GameController.getInstance().screens.push(d);
			break;
		case 9:
			d = GameUi.createDialog((byte) 1,
					"是否重新开始？", this, 3, 4);
			break;
		}
	}
	
	/**
	 * Uses one logo on a black background for 1000 ms. Starting logoIndex at -1 makes loadNextLogo
	 * load index 0, the file logo1.png.
	 */
	private void initLogo() {
		backButton = null;
		logoCount = 1;
		logoColors = new int[]{0x0};
		logoDelays = new short[]{1000};
		logoIndex = -1;
		loadNextLogo();
	}
	
	private void updateLogo() {
		// The timer starts in paintLogo only after the image has been drawn, so the delay is
		// counted from first display, not from loading. With one logo, index 0 is the last one and
		// the screen finishes after the delay.
		if (timing) {
			if (System.currentTimeMillis() - startTime >= delay) {
				timing = false;
				if (logoIndex >= logoCount - 1) {
					done = true;
				} else {
					loadNextLogo();
				}
			}
		}
	}
	
	private void loadNextLogo() {
		logoIndex++;
		ResourceLoader loader = new ResourceLoader("/r0");
		ImageData spr = loader.load("logo" + (logoIndex + 1) + ".png");
		logoImage = spr.getImage();
	}
	
	private void paintLogo(Graphics g) {
		GameUtil.fillScreen(g, logoColors[logoIndex]);
		if (logoImage != null) {
			g.drawImage(logoImage, GameScreen.halfViewWidth, GameScreen.halfViewHeight, Graphics.VCENTER | Graphics.HCENTER);
			if (!timing) {
				startLogoTimer();
			}
		}
	}
	
	private void startLogoTimer() {
		startTime = System.currentTimeMillis();
		delay = logoDelays[logoIndex];
		timing = true;
	}
	
	/**
	 * Asks "continue the game?". Confirm queues pendingAction 1 behind a Shutter, and back
	 * restarts through onValue(2).
	 */
	private void initContinueDialog() {
		confirmButton = GameUi.createMenuItem((byte) 1);
		confirmButton.setGroup(1);
		confirmButton.addListener(this);
		panel = GameUi.createText("是否继续游戏", panelRect(), true);
		panel.scrollToMiddle();
	}
	
	private void updateContinue() {
		
	}
	
	private void paintContinue(Graphics g) {
		GameUtil.fillScreen(g, 0x0);
		panel.paint(g, Graphics.HCENTER | Graphics.TOP);
	}
	
	private void initStory() {
		backButton = null;
		panel = GameUi.createTextBlock(GameInfo.storyTexts, panelRect(), true);
		panel.scrollToMiddle();
	}
	
	private void updateStory() {
		// Scrolls by -1 each frame. Holding down makes it -3 and holding up makes it +3, so up
		// reverses the scroll. When the text reaches the top, the screen closes and the game
		// starts.
		int offset = -1;
		if (GameScreen.isKeyActive(GameScreen.downCombo)) {
			offset -= 2;
		} else if (GameScreen.isKeyActive(GameScreen.upCombo)) {
			offset += 4;
		}
		panel.scrollBy(offset);
		if (panel.isAtTop()) {
			done = true;
			GameScreen.getInstance().startGame();
		}
	}
	
	private void paintStory(Graphics g) {
		GameUtil.fillScreen(g, 0x0);
		panel.paint(g, Graphics.HCENTER | Graphics.TOP);
	}
	
	/**
	 * Text comes from the dialogs GameController loaded, keyed by index. reset in dialog mode only
	 * replaces the back button, so the panel built here is kept.
	 */
	public static final MenuScreen createTextPage(int index) {
		MenuScreen p = new MenuScreen(MODE_DIALOG);
		String text = GameController.getInstance().getDialogText(index);
		p.initTextDialog(text);
		return p;
	}
	
	private void initTextDialog(String s) {
		// The frame is 60 px tall across the full view width and sits 20 px above the bottom, at y
		// = viewHeight - 80.
		int height = 60;
		textFrame = ScrollFrame.create(ImageCache.getSprite(100002), 
				GameScreen.viewWidth, height, 2, 2, 2, 2);
		textFrame.setOrigin(0, GameScreen.viewHeight - height - 20);
		panel = GameUi.createText(s, textFrame.innerRect(), true);
		panel.scrollToMiddle();
	}
	
	private void updateTextDialog() {
		int offset = -1;
		if (GameScreen.isKeyActive(GameScreen.downCombo)) {
			offset -= 2;
		} else if (GameScreen.isKeyActive(GameScreen.upCombo)) {
			offset += 4;
		}
		panel.scrollBy(offset);
		// Unlike the story scroll, reaching the top only closes this dialog; it does not start the
		// game.
		if (panel.isAtTop()) {
			done = true;
		}
	}
	
	private void paintTextDialog(Graphics g) {
		textFrame.paintFrame(g, true, 0x28554f);
		panel.paint(g, Graphics.HCENTER | Graphics.TOP);
	}

	public void onEvent() {
		// Only pendingAction 1, set by the continue prompt, does anything: it restores the saved
		// game.
		switch (pendingAction) {
		case 1:
			GameScreen.getInstance().restoreGame();
			break;
		}
	}

	public boolean isPersistent() {
		return true;
	}

	public boolean isInteractive() {
		return true;
	}

	public boolean isFinished() {
		return done;
	}
	
	public void onValue(int value) {
		// Value 1 is confirm, which the menu and continue modes act on. Value 2 is back: it saves
		// options in settings mode, restarts in continue mode, and then closes the screen in every
		// mode. Value 3 closes the screen and resumes. Value 5, from the return-to-main dialog,
		// closes and restarts. Other values are ignored.
		switch (value) {
		case 0x1:
			switch (mode) {
			case MODE_MENU:
				onMenuSelect();
				break;
			case MODE_CONTINUE:
				pendingAction = 1;
				GameController.getInstance().screens.push(new Shutter(true, this));
				done = true;
				break;
			}
			break;
		case 0x2:
			switch (mode) {
			case MODE_SETTING:
				SaveStore.saveOptions();
				break;
			case MODE_CONTINUE:
				GameController.getInstance().restart();
				break;
			}
			done = true;
			break;
		case 0x3:
			done = true;
			GameController.getInstance().onResume();
			break;
		case 0x5:
			done = true;
			GameController.getInstance().restart();
			break;
		}
	}
}
