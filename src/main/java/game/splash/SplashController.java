/*
 * Single shared holder that runs the splash without the yes/no prompt and hands control back to
 * GameScreen as state 4 once the splash finishes. start must run before update or paint, because
 * screen is null until then and is set to null again after finishing.
 */
package game.splash;

import game.GameScreen;

import javax.microedition.lcdui.Graphics;

public class SplashController {
    private static SplashController instance;
    private SplashScreen screen;

    private SplashController() {}

    public static SplashController getInstance() {
        if (instance == null) {
            instance = new SplashController();
        }
        return instance;
    }

    public void start() {
        screen = new SplashScreen(false);
        screen.setSize(GameScreen.viewWidth, GameScreen.viewHeight, GameScreen.swapSoftKeys);
    }

    public void update() {
        screen.update();
    }

    public void paint(Graphics g) {
        screen.paint(g);
        if (screen.isFinished()) {
            GameScreen.getInstance().setState((byte) 4);
            screen = null;
        }
    }
}
