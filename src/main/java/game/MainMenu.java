/*
 * Runs the title menu as a carousel: one menu code is shown at a time between two arrows, with a
 * confirm button below. reset builds the item list, cursor and button, and it must run before
 * update or draw. Left and right keys move the cursor, and selectItem acts on the chosen code: it
 * starts or restores a game, opens a MenuScreen, shows an ad, or asks through a dialog. The menu
 * listens to its button and to every dialog it opens, so their values come back through onValue.
 */
package game;

import app.ui.Button;
import app.ui.Component;
import app.ui.Dialog;
import app.ui.ImageCache;
import app.ui.Paginator;
import app.ui.Sprite;
import app.ui.ValueListener;

import javax.microedition.lcdui.Graphics;

public class MainMenu implements Component, ValueListener
{
    /** Set until reset() has run. */
    private boolean firstFrame = true;

    /** Menu operations in order. */
    private static byte[] menuItems;

    /** Current menu item. */
    private Paginator cursor;

    /** Background image. */
    public Sprite background;

    private Button confirmButton;

    public void reset()
    {
        firstFrame = false;

        background = ImageCache.getSprite(101001);

        // Prepare menu items.
        if (GameScreen.vibrationSupported)
        {
            // Code 2 opens the settings screen and is offered only when vibration is supported;
            // the array order is the on-screen order.
            menuItems = new byte[]{
                0, 1, 7, 2, 3, 4, 5,
            };
        }
        else
        {
            menuItems = new byte[]{
                0, 1, 7, 3, 4, 5,
            };
        }

        // Configure cursor.
        cursor = new Paginator();
        cursor.setItemCount(menuItems.length, 1);

        // Index 1 holds code 1 in both lists, and code 1 restores the saved game, so the cursor
        // starts there.
        if (SaveStore.hasRecord)
        {
            // Has saved record.
            cursor.cursor = 1;
        }

        // onValue answers value 1 by calling selectItem.
        confirmButton = GameUi.createMenuItem((byte) 1);
        confirmButton.setGroup(1);
        confirmButton.addListener(this);
    }

    public void update()
    {
        if (GameScreen.isRightKeyPressed())
        {
            cursor.moveNext();
        }
        else if (GameScreen.isLeftKeyPressed())
        {
            cursor.movePrev();
        }

        confirmButton.update();
    }

    public void draw(Graphics g)
    {
        // Horizontal center of the view.
        final int centerX = GameScreen.halfViewWidth;

        background.draw(g, centerX, background.getFrameRect(background.getFrame()).y);

        // The arrows sit 28 pixels either side of the center.
        final int contentWidth = 56;
        final int leftX = centerX - contentWidth / 2;
        final int rightX = leftX + contentWidth;

        // Icon of the current menu item.
        final int cursorItem = cursor.cursor;
        final int y = GameScreen.viewHeight - 15;
        // The menu code doubles as the frame index in menuIcons.
        final byte item = menuItems[cursorItem];
        GameScreen.menuIcons.drawFrame(g, item, 0, centerX, y);

        // Side sprites around the item.
        GameUi.drawArrows(g, leftX, rightX, y);

        confirmButton.draw(g);
    }

    private void selectItem()
    {
        final int menuItem = cursor.cursor;

        switch (menuItems[menuItem])
        {
            case 0:
                // With a saved record, starting over first opens a dialog; onValue answers 4 by
                // deleting the record and starting the game.
                if (SaveStore.hasRecord)
                {
                    // Ask before erasing the saved record.
                    byte dialogId = 1;
                    String message = "是否删除存档？";
                    Dialog dialog = GameUi.createDialog(dialogId, message, this,
                        4, 5);
                    GameScreen.getInstance().screens.push(dialog);
                }
                else
                {
                    // Start a new game.
                    if (!SaveStore.getInstance().isSet(999))
                    {
                        // Flag 999 is marked on the first new game that has no saved record, so
                        // the plot screen is pushed only then. Later new games start directly.
                        SaveStore.getInstance().markSeen(999);

                        MenuScreen dialog = new MenuScreen(MenuScreen.MODE_PLOT);
                        GameScreen.getInstance().screens.push(dialog);
                    }
                    else
                    {
                        GameScreen.getInstance().startGame();
                    }
                }
                break;

            case 1:
                // onValue has no case for 6 or 7, so this dialog only informs.
                if (!SaveStore.hasRecord)
                {
                    // Record not found.
                    byte dialogId = 1;
                    String message = "您还没有存档！";
                    Dialog dialog = GameUi.createDialog(dialogId, message, this,
                        6, 7);
                    GameScreen.getInstance().screens.push(dialog);
                }
                else
                {
                    GameScreen.getInstance().restoreGame();
                }
                break;

            case 2:
                GameScreen.getInstance().screens.push(new MenuScreen(MenuScreen.MODE_SETTING));
                break;

            case 3:
                GameScreen.getInstance().screens.push(new MenuScreen(MenuScreen.MODE_HELP));
                break;

            case 4:
                GameScreen.getInstance().screens.push(new MenuScreen(MenuScreen.MODE_ABOUT));
                break;

            case 7:
                GameScreen.getInstance().showAd();
                GameScreen.getInstance().adView.start();
                break;

            // onValue answers 8 by exiting; 9 has no case.
            case 5:
                byte dialogId = 1;
                String message = "是否退出游戏？";
                Dialog dialog = GameUi.createDialog(dialogId, message, this,
                    8, 9);
                GameScreen.getInstance().screens.push(dialog);
                break;
        }
    }

    public boolean isPersistent()
    {
        return true;
    }

    public boolean isInteractive()
    {
        return true;
    }

    /**
     * True only before reset has run.
     */
    public boolean isFinished()
    {
        return firstFrame;
    }

    /**
     * Receives values from the confirm button and the dialogs; values without a case are ignored.
     */
    public void onValue(int value)
    {
        switch (value)
        {
            case 1:
                selectItem();
                break;

            case 8:
                GameScreen.getInstance().exit();
                break;

            case 4:
                SaveStore.getInstance().deleteRecord();
                GameScreen.getInstance().startGame();
                break;
        }
    }
}
