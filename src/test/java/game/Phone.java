package game;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * Drives GameMidlet as a user would, in tests run by {@link EmulatorRunner}: the game's own repaint thread is
 * stopped, and each {@link #frame()} paints one frame (one step of game logic) into a 320x240 image.
 * Calls of notifyDestroyed and platformRequest are recorded, not carried out.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public final GameMidlet midlet;
    public final app.ui.GameScreen screen;
    public final DisplayAccess display;
    public final Image image = Image.createImage(320, 240);
    /** URLs passed to platformRequest, in order. */
    public final List<String> requests = new ArrayList<String>();
    /** Whether the MIDlet called notifyDestroyed. */
    public volatile boolean destroyed;
    private final Method paint;

    /** Creates the MIDlet, starts it (startApp, setCurrent, showNotify) and stops its repaint thread. */
    public Phone() throws Exception {
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        // Every call passes through to the real emulator, except the two below, which are only
        // recorded so that a test neither ends nor opens anything.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("notifyDestroyed")) {
                            destroyed = true;
                            return null;
                        }
                        if (m.getName().equals("platformRequest")) {
                            requests.add((String) a[0]);
                            // platformRequest returning false tells the MIDlet it need not exit
                            // before the request is served.
                            return false;
                        }
                        try {
                            return m.invoke(real, a);
                        } catch (InvocationTargetException e) {
                            // The emulator's own exception is rethrown, not the reflection
                            // wrapper.
                            throw e.getCause();
                        }
                    }
                }));
        midlet = new GameMidlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        access.startApp();
        display = access.getDisplayAccess();
        screen = midlet.screen;
        // gameThread is private, so it is read by reflection.
        java.lang.reflect.Field f = app.ui.GameScreen.class.getDeclaredField("gameThread");
        f.setAccessible(true);
        Thread loop = (Thread) f.get(screen);
        // abortLoop alone may leave the thread waiting on the screen's monitor. notifyAll wakes
        // it, and join waits up to 2 s for it to end.
        screen.abortLoop();
        if (loop != null) {
            synchronized (screen) {
                screen.notifyAll();
            }
            loop.join(2000);
        }
        // paint is called directly so that each frame happens only when a test asks for it.
        paint = app.ui.GameScreen.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        // This lets the events queued by startApp, such as showNotify, be handled before any test
        // step.
        sync();
    }

    /** Paints one frame: the game reads the keys, steps its logic and draws into {@link #image}. */
    public Phone frame() throws Exception {
        try {
            // The cause is rethrown unwrapped, so a failure inside the game shows as itself.
            paint.invoke(screen, image.getGraphics());
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw (Exception) t;
        }
        return this;
    }

    public Phone frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            frame();
        }
        return this;
    }

    /** Presses a key for one frame and releases it for one frame. */
    public Phone press(int keyCode) throws Exception {
        // Two frames are needed so that the game sees the key go down and then come up.
        return hold(keyCode).frame().release(keyCode).frame();
    }

    public Phone hold(int keyCode) throws Exception {
        display.keyPressed(keyCode);
        return sync();
    }

    public Phone release(int keyCode) throws Exception {
        display.keyReleased(keyCode);
        return sync();
    }

    /** Paints frames a frame interval apart (real time) until the condition holds; false on timeout. */
    public boolean waitUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            // The condition is always checked at least once, even with a timeout of zero.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(app.ui.GameScreen.frameInterval);
            frame();
        }
        return true;
    }

    /** Paints frames, without waiting between them, until the condition holds; false after max frames. */
    public boolean framesUntil(Callable<Boolean> condition, int max) throws Exception {
        for (int i = 0; i < max; i++) {
            if (condition.call()) {
                return true;
            }
            frame();
        }
        // The condition is checked once more after the last frame, so max frames are painted.
        return condition.call();
    }

    /** From the main menu, a new game by a player who has seen the story on an earlier run. */
    public app.actor.Player newGame() throws Exception {
        SaveStore.getInstance().markSeen(999);
        press(FIRE);
        return enterArea();
    }

    /** Waits for the loading bar to fill, checks that play waits for a key, presses one and lets the shutter open. */
    public app.actor.Player enterArea() throws Exception {
        final GameController game = GameController.getInstance();
        // Loading gets at most 60 frames, and play then waits for a key.
        org.junit.Assert.assertTrue(framesUntil(() -> !game.isRunning() && game.loadProgress == 100, 60));
        frames(3);
        org.junit.Assert.assertFalse("play waits for a key", game.isRunning());
        // The 20 frames are for the shutter to open.
        press(FIRE).frames(20);
        org.junit.Assert.assertTrue(game.isRunning());
        return game.cache.player;
    }

    /** Waits (up to 15 s) until the splash has passed and the main menu is up. */
    public Phone toMainMenu() throws Exception {
        if (!waitUntil(() -> GameScreen.getInstance().getState() == 5, 15000)) {
            throw new AssertionError("no main menu within 15 s");
        }
        return frame();
    }

    /** Makes another screen current (the game is hidden: hideNotify), or the game's own again (showNotify). */
    public Phone show(javax.microedition.lcdui.Displayable displayable) throws Exception {
        midlet.setScreen(displayable);
        return sync();
    }

    /** The pixels of the last frame. */
    public int[] snapshot() {
        int[] rgb = new int[320 * 240];
        // The scan length is 320, one row of the image.
        image.getRGB(rgb, 0, 320, 0, 0, 320, 240);
        return rgb;
    }

    /** The RGB colour (0xRRGGBB) at x, y of the last frame. */
    public int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha, so results compare with 0xRRGGBB constants.
        return rgb[0] & 0xffffff;
    }

    /** Waits until MicroEmulator's event thread has handled the events queued so far (keys, showNotify). */
    private Phone sync() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so once it has run, those have been
        // handled.
        display.getDisplay().callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        // The timeout result is ignored, so the step continues after 5 s either way.
        done.await(5, TimeUnit.SECONDS);
        return this;
    }
}
