/*
 * Runs the game's top-level state machine. The byte state chooses what is updated and painted each
 * frame: 1 splash, 4 loading, 5 main menu, 8 gameplay and 100 overlay. renderFrame always updates
 * first and then draws. The screens stack goes on top of the state's drawing, and while it reports
 * busy, state updates are skipped. Loading advances loadProgress by 10 each frame until it
 * switches to the main menu. Static helpers treat a key combo or a pointer tap on a soft-button
 * rectangle as the same input.
 */
package game;

import app.ui.GameUtil;
import app.ui.ImageCache;
import app.ui.PanelStack;
import app.ui.Rect;
import app.ui.ResourceLoader;
import app.ui.Sprite;

import game.intro.Intro;
import game.overlay.Overlay;
import game.splash.ExitScreen;
import game.splash.SplashController;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends app.ui.GameScreen {
    /**
     * Set by the constructor, so getInstance returns the most recently built screen, or null
     * before any is built.
     */
    private static GameScreen instance;
    /**
     * Only 1, 4, 5, 8 and 100 have branches in setState, update and drawState. Any other value
     * updates and draws only the stack and the intro.
     */
    private byte state;
    private Sprite popup;
    private boolean loaded;
    /**
     * Counts 0 to 100 in steps of 10 while the state is 4, and is drawn as the progress bar.
     */
    public byte loadProgress;
    /**
     * Sprite 101002, fetched once loading passes step 30.
     */
    public static Sprite menuIcons;
    /**
     * Stays null until loading reaches 70, and reset() clears it again, so state 5 relies on a
     * completed loading pass.
     */
    private MainMenu mainMenu;
    public ExitScreen adView;
    /**
     * Only the top panel is updated each frame, and all panels are painted over the state's
     * content.
     */
    public PanelStack screens;
    /**
     * These three rectangles are filled in by initButtons from the view size at construction.
     */
    public static Rect screenRect;
    public static Rect leftButton;
    public static Rect rightButton;

    public GameScreen() {
        this.popup = null;
        this.screens = new PanelStack();
        // Published before the loading and setup calls below, so getInstance already returns this
        // object while they run.
        instance = this;
        ResourceLoader.setForceXdf(true);
        GameUtil.setFont(GameUtil.defaultFont);
        GameInfo.selectAlternateMode();
        ImageCache.loadSet("/r1", new int[]{100001, 100002, 100003}, true);

        SplashController.getInstance();
        // Uses viewWidth, viewHeight and swapSoftKeys as they are at this moment, so later
        // viewport changes do not move the buttons.
        initButtons();
        onInit();
        // The switch has only a default branch, so every mode starts the splash, loads options and
        // the save record, then resets to the full view.
        switch (GameInfo.mode) {
            default:
                setState((byte) 1);
                SaveStore.loadOptions();
                SaveStore.getInstance().loadRecord();
                resetView();
                return;
        }
    }

    private void resetView() {
        setFullView();
    }

    public static GameScreen getInstance() {
        return instance;
    }

    @Override
    protected void onStop() {
        clearKeyState();
        enqueueState();

        if ((getState() == 8)
                && (GameController.getInstance().isRunning())) {
            this.screens.push(new MenuScreen(MenuScreen.MODE_MENU));
        }
    }

    private void enqueueState() {
        if (getState() == 100) {
            return;
        }
        this.screens.push(new MenuScreen(MenuScreen.MODE_PAUSE));
    }

    @Override
    protected void onStart() {
        clearKeyState();
    }

    /**
     * Entering a state runs its one-time setup: 1 starts the splash, 4 restores the full view and
     * zeroes progress, and 100 starts the overlay. Other values are only recorded.
     */
    public void setState(byte state) {
        this.state = state;
        switch (this.state) {
            case 1:
                SplashController.getInstance().start();
                break;
            case 4:
                setFullView();
                this.loadProgress = 0;
                break;
            case 100:
                Overlay.getInstance().start();
                break;
            default:
                break;
        }
    }

    public byte getState() {
        return this.state;
    }

    /**
     * The top panel is updated first. A busy stack or an active intro freezes the state machine
     * for that frame, and the intro's start is called on every frame while Intro.active stays
     * true.
     */
    protected void update() {
        this.screens.updateTop();

        if (this.screens.isBusy()) {
            return;
        }
        if (Intro.active) {
            Intro.getInstance().start();
            return;
        }

        switch (this.state) {
            case 1:
                SplashController.getInstance().update();
                break;
            case 4:
                advanceLoading();
                break;
            case 5:
                this.mainMenu.update();
                break;
            case 8:
                GameController.getInstance().update();
                break;
            case 100:
                Overlay.getInstance().update();
                break;
            default:
                break;
        }

    }

    @Override
    protected void renderFrame(Graphics g) {
        Font font = GameUtil.getFont();
        // With no font set, g keeps whatever font it already has.
        if (font != null) {
            g.setFont(font);
        }
        update();
        drawState(g);
    }

    /**
     * Paints back to front: state content, stack panels, then the intro, all under the view
     * offset. The popup is drawn after the offset is removed, so it uses raw screen coordinates.
     */
    private void drawState(Graphics g) {
        applyViewOffset(g);
        switch (this.state) {
            case 1:
                SplashController.getInstance().paint(g);
                break;
            case 4:
                GameUtil.clearScreen(g);
                GameUi.drawProgressBar(g, this.loadProgress);
                break;
            case 5:
                this.mainMenu.draw(g);
                break;
            case 8:
                GameController.getInstance().paint(g);
                break;
            case 100:
                Overlay.getInstance().draw(g);
                break;
            default:
                break;
        }
        this.screens.paintFrom(g);
        Intro.getInstance().draw(g);
        removeViewOffset(g);
        drawPopup(g);
    }

    public void drawPopup(Graphics g) {
        if (this.popup != null) {
            // The current clip is saved, widened to the whole screen for the popup, and restored
            // afterwards, so the view's clip cannot cut the popup.
            GameUtil.pushClip(g);
            g.setClip(0, 0, screenWidth, screenHeight);
            this.popup.draw(g);
            GameUtil.popClip(g);
        }
    }

    /**
     * Empties the image cache, enters gameplay state 8 with controller state 1, and drops the ad
     * view and main menu. Callers then set the starting area.
     */
    public void reset() {
        ImageCache.clear();
        setState((byte) 8);
        GameController.getInstance().setState((byte) 1);
        GameController.getInstance().resetCache();
        this.adView = null;
        this.mainMenu = null;
    }

    public void startGame() {
        reset();
        // A new game starts in area (1,1,1), the same default SaveStore uses for its spawn values.
        GameController.getInstance().cache.setPosition(1, 1, 1);
    }

    public void restoreGame() {
        reset();
        // Uses the spawn area read by SaveStore.loadRecord, or written by the last saveRecord.
        GameController.getInstance().cache.setPosition(SaveStore.getInstance().spawnX, SaveStore.getInstance().spawnY, SaveStore.getInstance().spawnZ);
    }

    public void startGameAt(int x, int y, int z) {
        reset();
        GameController.getInstance().cache.setPosition(x, y, z);
        // In modes 3 and 4 the game waits in overlay state 100 until the overlay's loader is
        // ready, and onEnter is not called on that path.
        switch (GameInfo.mode) {
            case 3:
            case 4:
                if (!Overlay.getInstance()
                        .getLoader().isReady()) {
                    getInstance().setState((byte) 100);
                    return;
                }
                break;
            default:
                break;
        }

        onEnter();
    }

    public void onEnter() {
    }

    /**
     * Each call handles the current step and then adds 10. Steps 0 and 10 do nothing, 30 loads
     * colours, arrows and sprites, and 70 builds the menu. The 11th call, seeing 100, switches to
     * state 5.
     */
    private void advanceLoading() {
        if (this.loadProgress != 100) {
            switch (this.loadProgress) {
                case 30:
                    // loaded is never cleared, so this setup runs at most once per GameScreen
                    // instance.
                    if (!this.loaded) {
                        GameUi.initColors();
                        GameUi.loadArrows();
                        ImageCache.loadSet("/r1", new int[]{101002, 100004}, true);

                        menuIcons = ImageCache.getSprite(101002);
                        this.loaded = true;
                    }
                    break;
                case 70:

                    openMainMenu();
                    break;
                default:
                    break;
            }

            this.loadProgress = ((byte) (this.loadProgress + 10));
        } else {
            setState((byte) 5);
        }
    }

    private void openMainMenu() {
        // The menu's images are loaded before the menu is constructed and reset.
        ImageCache.loadSet("/r1", new int[]{101001}, false);
        this.mainMenu = new MainMenu();
        this.mainMenu.reset();
    }


    public void updatePopup() {
        if (this.popup != null) {
            return;
        }
    }

    public void onPause() {
    }

    public void exit() {
        GameMidlet.getInstance().quit();
    }

    /**
     * Bottom-centred viewport with no translation. setCenteredView is the vertically centred,
     * translated variant.
     */
    public void setFullView() {
        setViewport(screenWidth, screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
        setViewTranslated(false);
    }


    /**
     * Built lazily, only when no exit screen exists yet. Its rectangle spans the full view width
     * and the view height minus one font line.
     */
    public void showAd() {
        if (this.adView == null) {
            String url = "http://g.10086.cn/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID;";
            boolean useThread = false;

            Rect rect = new Rect();
            rect.x = 0;
            rect.width = viewWidth;
            rect.y = 0;
            rect.height = (viewHeight - GameUtil.fontHeight);


            this.adView = new ExitScreen(rect, url);
            this.adView.setSize(viewWidth, viewHeight, useThread, swapSoftKeys);
        }
    }

    /**
     * True on the fire combo, or on a type-0 pointer event inside leftButton.
     */
    public static boolean isLeftTapped() {
        return (isKeyPressed(fireCombo)) || (isRectTapped(leftButton, 0));
    }

    public static boolean isRightTapped() {
        return (isKeyPressed(softRightCombo)) || (isRectTapped(rightButton, 0));
    }

    public static boolean isLeftKeyPressed() {
        return (isKeyPressed(leftCombo));
    }

    public static boolean isRightKeyPressed() {
        return (isKeyPressed(rightCombo));
    }

    public static boolean isUpKeyPressed() {
        return (isKeyPressed(upCombo));
    }

    public static boolean isDownKeyPressed() {
        return (isKeyPressed(downCombo));
    }


    public void setCenteredView() {
        setViewport(screenWidth, screenHeight, Graphics.HCENTER | Graphics.VCENTER);
        setViewTranslated(true);
    }

    /**
     * Places 50x50 squares in the bottom corners. For a 240x320 view the left one is at (0,270)
     * and the right at (190,270). When swapSoftKeys is set, the two rectangles are exchanged.
     */
    private void initButtons() {
        Rect leftRect = new Rect(0, viewHeight - 50, 50, 50);
        Rect rightRect = new Rect(viewWidth - 50, viewHeight - 50, 50, 50);
        if (swapSoftKeys) {
            leftButton = rightRect;
            rightButton = leftRect;
        } else {
            leftButton = leftRect;
            rightButton = rightRect;
        }
        screenRect = new Rect(0, 0, viewWidth, viewHeight);
    }

    /**
     * A tap counts only when the pointer flag for this type is set and the point lies inside rect.
     */
    public static boolean isRectTapped(Rect rect, int type) {
        if (!pointer.getFlag(type)) {
            return false;
        }
        return pointer.isInside(rect);
    }

    public void onInit() {
    }
}
