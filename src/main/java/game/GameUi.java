/*
 * Static helpers that build and draw shared UI pieces: colored text blocks, dialogs, arrow
 * sprites, menu icon rows, soft-key buttons and a progress bar. Most of them read layout and input
 * state from app.ui.GameScreen, while drawIconRow uses game.GameScreen.menuIcons. loadArrows must
 * run before updateArrows or any arrow drawing, because those dereference the sprites it stores.
 */
package game;

import app.ui.Button;
import app.ui.Dialog;
import app.ui.GameScreen;
import app.ui.GameUtil;
import app.ui.ImageCache;
import app.ui.Paginator;
import app.ui.Rect;
import app.ui.Sprite;
import app.ui.TextBlock;
import app.ui.ValueListener;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameUi
{
    private static Sprite leftArrow;
    private static Sprite rightArrow;

    public static void initColors()
    {
        // codes[i] is paired with colors[i], so both arrays must keep the same length and order.
        String[] codes = {"y1", "y2", "y3", "y4", "y5"};

        int[] colors = {
            0xFFFFFF,
            0xF3EC9B,
            0x34FD30,
            0xF4CA82,
            0xFF0000,
        };

        TextBlock.setColorCodes(codes, colors);
    }

    public final static TextBlock createText(String message, Rect window, boolean finish)
    {
        String[] lines = new String[] {message};
        return createTextBlock(lines, window, finish);
    }

    public final static TextBlock createTextBlock(String[] lines, Rect window, boolean finish)
    {
        Font font = GameUtil.getFont();
        TextBlock text = new TextBlock(font, 0, 2, 0xFFFFFF);
        text.layout(lines, window);

        if (finish)
        {
            text.finish();
        }
        return text;
    }

    /**
     * Adds a key-driven step to y before scrolling: holding down makes it 2 smaller and holding up
     * makes it 4 larger, so a y of -1 becomes -3 or 3. Once the block reports it is at the top, it
     * is reset.
     */
    public static void scrollTo(TextBlock text, int y)
    {
        if (GameScreen.isKeyActive(GameScreen.downCombo))
        {
            y -= 2;
        }
        else if (GameScreen.isKeyActive(GameScreen.upCombo))
        {
            y += 4;
        }

        text.scrollBy(y);

        if (text.isAtTop())
        {
            text.reset();
        }
    }

    /**
     * Only builds the dialog; MainMenu shows it by pushing it onto the screen stack.
     */
    public static Dialog createDialog(byte dialogId, String message, ValueListener listener,
        int lText, int rText)
    {
        Sprite sprite = ImageCache.getSprite(100002);
        Dialog dialog = new Dialog(GameScreen.screenWidth, GameScreen.viewHeight, sprite, 0x28554F,
            dialogId);

        dialog.setTitle(message);
        dialog.setActions(lText, rText);
        dialog.addListener(listener);

        return dialog;
    }

    public static void loadArrows()
    {
        int imageId = 100003;
        leftArrow = ImageCache.getSprite(imageId);

        rightArrow = ImageCache.getSprite(imageId);
        rightArrow.setFrame(1);
    }

    public static void updateArrows()
    {
        leftArrow.update();
        rightArrow.update();
    }

    public static void drawArrows(Graphics g, int leftX, int rightX, int y)
    {
        drawLeftArrow(g, leftX, y);
        drawRightArrow(g, rightX, y);
    }

    public static void drawLeftArrow(Graphics g, int x, int y)
    {
        leftArrow.draw(g, x, y);
    }

    public static void drawRightArrow(Graphics g, int x, int y)
    {
        rightArrow.draw(g, x, y);
    }

    /**
     * Draws one icon for each index from topIndex to bottomIndex inclusive, at centerX and that
     * row's cellPosition. icons needs an entry for every index in that range, and each byte
     * selects the frame.
     */
    public static void drawIconRow(Graphics g, Paginator pager, byte[] icons)
    {
        final int firstIndex = pager.topIndex;
        final int lastIndex = pager.bottomIndex;
        final int x = pager.centerX;

        for (int i = firstIndex; i <= lastIndex; i++)
        {
            final int y = pager.cellPosition(i);
            final byte item = icons[i];
            game.GameScreen.menuIcons.drawFrame(g, item, 0, x, y);
        }
    }

    /**
     * Default placement: 10 pixels in from each side and 2 pixels above the bottom of the view.
     */
    public final static Button createMenuItem(byte action)
    {
        return createMenuItemAt(action, 10, GameScreen.viewWidth - 10, GameScreen.viewHeight - 2);
    }

    public final static Button createMenuItemAt(byte action, int left, int right, int y)
    {
        // Actions 9 and 10 swap sides while paused; every other action swaps sides when
        // swapSoftKeys is set.
        switch (action)
        {
            case 9:
            case 10:
                if (GameScreen.paused)
                {
                    int temp = left;
                    left = right;
                    right = temp;
                }
                break;

            default:
                if (GameScreen.swapSoftKeys)
                {
                    int temp = left;
                    left = right;
                    right = temp;
                }
                break;
        }

        int x = left;
        long buttonCombo;

        // Chooses the side and the key after the swap. Actions 1, 3, 5, 7 and 8 take the left side
        // with fireCombo, so with swapSoftKeys set they end up at the original right. Action 9
        // uses keySoftLeft when swapSoftKeys equals paused and keySoftRight otherwise, and action
        // 10 mirrors it. Any other action takes the right side with softRightCombo.
        switch (action)
        {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
                x = left;
                buttonCombo = GameScreen.fireCombo;
                break;

            case 9:
                x = left;
                if (GameScreen.swapSoftKeys)
                {
                    if (GameScreen.paused)
                    {
                        buttonCombo = GameScreen.keySoftLeft;
                    }
                    else
                    {
                        buttonCombo = GameScreen.keySoftRight;
                    }
                }
                else
                {
                    if (GameScreen.paused)
                    {
                        buttonCombo = GameScreen.keySoftRight;
                    }
                    else
                    {
                        buttonCombo = GameScreen.keySoftLeft;
                    }
                }
                break;

            case 10:
                x = right;
                if (GameScreen.swapSoftKeys)
                {
                    if (GameScreen.paused)
                    {
                        buttonCombo = GameScreen.keySoftRight;
                    }
                    else
                    {
                        buttonCombo = GameScreen.keySoftLeft;
                    }
                }
                else
                {
                    if (GameScreen.paused)
                    {
                        buttonCombo = GameScreen.keySoftLeft;
                    }
                    else
                    {
                        buttonCombo = GameScreen.keySoftRight;
                    }
                }
                break;

            default:
                x = right;
                buttonCombo = GameScreen.softRightCombo;
                break;
        }

        Button button = new Button();
        // Each action owns two consecutive sprite frames: action 1 uses frames 0 and 1, and action
        // 9 uses 16 and 17.
        int spriteIndex = (action - 1) * 2;
        Sprite sprite = ImageCache.getSprite(100001);
        button.setSprite(sprite, spriteIndex, spriteIndex + 1);
        button.setKeyMask(buttonCombo);
        button.setPosition(x, y);
        return button;
    }

    /**
     * progress is a percentage of the view width: in a 176-pixel view, 50 gives an 88-pixel bar
     * across the bottom 10 pixels.
     */
    public static void drawProgressBar(Graphics g, int progress)
    {
        final int barColor = 0xBBCEFF;
        final int barHeight = 10;

        g.setColor(barColor);
        int barWidth = GameScreen.viewWidth * progress / 100;
        g.fillRect(0, GameScreen.viewHeight - barHeight, barWidth, barHeight);
    }
}
