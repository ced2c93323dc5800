/*
 * Runs the game through a loading phase and then a running phase, using one shared instance
 * reached through getInstance. Each frame the host calls update and paint, and both branch on
 * state. update first lets the top of the screens stack run, and skips the state logic while that
 * stack is busy. While loading, updateLoad raises loadProgress by 10 per frame and runs one
 * loading step at set percentages. At 100 it waits for a key or tap, and then startGame builds the
 * menu button and switches to the running state.
 */
package game;

import app.actor.ActorCache;
import app.ui.Button;
import app.ui.GameUtil;
import app.ui.ImageData;
import app.ui.IntMap;
import app.ui.PanelStack;
import app.ui.ResourceLoader;
import app.ui.ValueListener;
import app.tilemap.Shutter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class GameController {

	private final static byte STATE_INITIALIZED = 0x0;
	private final static byte STATE_LOAD = 0x1;
	private final static byte STATE_LOAD_COMPLETE = 0x2;
	
	private static GameController instance;

	/**
	 * Starts at 0, which equals STATE_INITIALIZED; in that state update and paint do no state
	 * work, so nothing happens until setState(STATE_LOAD).
	 */
	private byte state;
	private Button menuButton;
	/**
	 * Moves from 0 to 100 in steps of 10, so a byte holds it; paintLoading draws it as a
	 * percentage.
	 */
	public byte loadProgress;
	public PanelStack screens = new PanelStack();
	public ActorCache cache = new ActorCache();
	public IntMap dialogs = new IntMap();
	
	// singleton pattern
	public static GameController getInstance() {
		if (instance == null) {
			instance = new GameController();
		}
		return instance;
	}
	
	private GameController() {
		
	}
	
	/**
	 * Only entering STATE_LOAD has side effects: progress restarts at 0 and the view is centered.
	 * Every other value is just stored.
	 */
	public void setState(byte state) {
		switch (state) {
		case STATE_LOAD:
			loadProgress = 0;
			GameScreen.getInstance().setCenteredView();
			break;
		}
		this.state = state;
	}
	
	public void update() {
		screens.updateTop();
		// While a pushed screen is busy, the game neither runs nor loads, so a dialog or
		// transition freezes the game underneath it.
		if (screens.isBusy()) {
			return;
		}
		switch (state) {
		case STATE_LOAD_COMPLETE:
			updateRunning();
			break;
		case STATE_LOAD:
			updateLoad();
			break;
		}
	}
	
	public void paint(Graphics g) {
		switch (state) {
		case STATE_LOAD_COMPLETE:
			paintScreen(g);
			break;
		case STATE_LOAD:
			paintLoading(g);
			break;
		}
	}
	
	private void updateRunning() {
		updateMenuButton();
		cache.update();
	}
	
	private void updateMenuButton() {
		// The menu button only responds when no stacked screen is busy, so it cannot open a second
		// menu over one that is already showing.
		if (isStackEmpty()) {
			menuButton.update();
		}
	}
	
	private boolean isStackEmpty() {
		return !screens.isBusy();
	}
	
	private void createMenuButton() {
		menuButton = GameUi.createMenuItem((byte) 9);
		menuButton.addListener(new ValueListener() {
			public void onValue(int id) {
				screens.push(new MenuScreen(MenuScreen.MODE_MENU));
			}
		});
	}
	
	/**
	 * Draws in back-to-front order: actors first, then the menu button (only when the stack is
	 * idle), then the stacked screens over both.
	 */
	public void paintScreen(Graphics g) {
		cache.draw(g);
		if (isStackEmpty()) {
			menuButton.draw(g);
		}
		screens.paintFrom(g);
	}
	
	/**
	 * Each loading step runs in its own frame, so paintLoading can show progress between steps.
	 * Trace: 0 updates the popup, 10 loads dialogs, 40 loads actors, 50 clears the cache, 60 reads
	 * the save record, and the other values only advance. Progress reaches 100 after ten frames.
	 */
	private void updateLoad() {
		if (loadProgress == 100) {
			if (GameScreen.anyKeyPressed() || GameScreen.isRectTapped(
					GameScreen.screenRect, 0)) {
				startGame();
			}
		} else {
			switch (loadProgress) {
			case 0:
				GameScreen.getInstance().updatePopup();
				break;
			case 10:
				loadDialogs();
				break;
			case 40:
				cache.loadActors();
				break;
			case 50:
				cache.clear();
				break;
			case 60:
				SaveStore.getInstance().loadRecord();
				break;
			}
			loadProgress += 10;
		}
	}
	
	private void paintLoading(Graphics g) {
		// At 100 it shows "press any key to continue". Before that it shows "loading" with the
		// percentage just below it.
		GameUtil.fillScreen(g, 0x170a0a);
		GameUi.drawProgressBar(g, loadProgress);
		if (loadProgress >= 100) {
			g.setColor(0xffffff);
			g.drawString("按任意键继续", GameScreen.halfViewWidth,
					GameScreen.halfViewHeight + GameUtil.fontHeight,
					Graphics.HCENTER | Graphics.TOP);
		} else {
			g.setColor(0xffffff);
			g.drawString("载入中", GameScreen.halfViewWidth,
					GameScreen.halfViewHeight + GameUtil.fontHeight - 3,
					Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString(loadProgress + "%", GameScreen.halfViewWidth,
					GameScreen.halfViewHeight + GameUtil.fontHeight,
					Graphics.HCENTER | Graphics.TOP);
		}
	}
	
	/**
	 * Drops every cached actor by replacing the whole cache, then asks the VM to collect the old
	 * one.
	 */
	public void resetCache() {
		cache = new ActorCache();
		System.gc();
	}
	
	/**
	 * Order matters here. The button must exist before updateRunning updates it. Clearing key
	 * state keeps the key that ended loading from being read again as game input. The state
	 * changes only after the first running update, and the save record is then written right away.
	 */
	private void startGame() {
		createMenuButton();
		GameScreen.clearKeyState();
		cache.reset();
		updateRunning();
		setState(STATE_LOAD_COMPLETE);
		screens.push(new Shutter(false, null));
		saveGame();
	}
	
	public boolean isRunning() {
		return state == STATE_LOAD_COMPLETE;
	}
	
	public static void vibrate(int duration) {
		// Vibration runs only when the player's saved setting allows it.
		if (SaveStore.vibrationOn) {
			GameMidlet.getInstance().vibrate(duration);
		}
	}
	
	public void saveGame() {
		SaveStore.getInstance().saveRecord();
	}
	
	/**
	 * Empties the cache, sets GameScreen's state, pauses it, and returns this controller to
	 * STATE_INITIALIZED, where update and paint do nothing.
	 */
	public void restart() {
		resetCache();
		GameScreen.getInstance().setState((byte) 4);
		GameScreen.getInstance().onPause();
		setState(STATE_INITIALIZED);
	}
	
	public void onResume() {
		
	}
	
	/**
	 * Expects a short count followed by that many records, each a short id and a readUTF string.
	 * Any exception is printed and ends the read, leaving the entries already read in dialogs. The
	 * stream is closed only when the read finishes normally.
	 */
	public void loadDialogs() {
		DataInputStream in = null;
		try {
			ResourceLoader loader = new ResourceLoader("/r5");
			ImageData imageData = loader.load("dialog.std");
			byte[] b = imageData.getBytes();
			in = new DataInputStream(new ByteArrayInputStream(b));
			int count = in.readShort();
			for (int i = 0; i < count; i++) {
				short id = in.readShort();
				String text = in.readUTF();
				dialogs.put(id, text);
			}
			in.close();
			in = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getDialogText(int dialogId) {
		// The map holds Object values, so the text is cast back to String.
		return (String) dialogs.get(dialogId);
	}

}
