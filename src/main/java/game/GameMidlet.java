/*
 * Runs the MIDlet lifecycle around one game screen. The constructor stores the instance for
 * getInstance and creates the screen; startApp starts its loop and shows it, pauseApp stops the
 * loop, and destroyApp aborts it.
 */
package game;

import app.ui.GameScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet
{
    private static GameMidlet instance;

    protected Display display;
    protected GameScreen screen;

    public GameMidlet()
    {
        instance = this;
        display = Display.getDisplay(this);
        screen = new game.GameScreen();
    }

    protected void startApp()
    {
        // Exceptions are printed, not rethrown, so startApp returns normally.
        try
        {
            screen.startLoop();
            setScreen(screen);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void pauseApp()
    {
        screen.stopLoop();
    }

    public void quit()
    {
        destroyApp(true);
        notifyDestroyed();
    }

    protected void destroyApp(boolean unconditional)
    {
        screen.abortLoop();
    }

    public static GameMidlet getInstance()
    {
        return instance;
    }

    public void setScreen(Displayable d)
    {
        display.setCurrent(d);
    }

    public boolean vibrate(int duration)
    {
        // Returns false without calling the display when vibration is unsupported.
        return (GameScreen.vibrationSupported ? display.vibrate(duration) : false);
    }
}
