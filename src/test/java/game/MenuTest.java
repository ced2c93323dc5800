/*
 * Drives the game's menus through Phone, key by key, and checks each result in one of several
 * ways: pixels of the last painted frame, the size of the panel stacks on GameScreen and
 * GameController, the GameScreen state (5 while the main menu is up), or what Phone recorded of
 * platformRequest and notifyDestroyed. Tests that need a save write one directly through the
 * controller's cache and SaveStore before pressing any key. Every test starts with
 * Phone.toMainMenu, so keys are only pressed once the menu is up.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.actor.Player;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The menus, driven by keys. The main menu shows one item at a time, as an icon whose width tells it (the placeholder
 * art of 101002: frame i is 16 + 4 i wide): 新游戏 (0), 继续游戏 (1), 更多游戏 (7), 帮助 (3), 关于 (4), 退出 (5).
 */
@RunWith(EmulatorRunner.class)
public class MenuTest {
    /**
     * Colour at (5, 5) while a help page is drawn, checked both from the main menu and from the
     * in-game menu.
     */
    private static final int HELP_BACKGROUND = 0x17263a;
    private Phone phone;

    /**
     * Counts the pixels of the icon colour along row 225 across the whole 320-pixel width, so the
     * result is the current icon's width as long as nothing else on that row has that colour.
     */
    private int iconWidth() {
        int width = 0;
        for (int x = 0; x < 320; x++) {
            width += phone.pixel(x, 225) == 0x48C9B0 ? 1 : 0;
        }
        return width;
    }

    /**
     * Panels stacked over the main-menu screen; 0 means the bare menu.
     */
    private static int panels() {
        return GameScreen.getInstance().screens.size();
    }

    /**
     * Panels stacked over play, such as the in-game menu and whatever it opens.
     */
    private static int gamePanels() {
        return GameController.getInstance().screens.size();
    }

    /**
     * Writes a save at (1, areaY, 1) without playing; later asserts show this sets
     * SaveStore.hasRecord.
     */
    private static void saveAGame(int areaY) {
        GameController.getInstance().cache.setPosition(1, areaY, 1);
        SaveStore.getInstance().saveRecord();
    }

    @Test
    public void leftAndRightBrowseTheMainMenuAndFireOrTheLeftSoftKeySelects() throws Exception {
        phone = new Phone().toMainMenu();
        // Expected widths by item: 16 新游戏, 20 继续游戏, 44 更多游戏 (16 + 4 * 7), then 28, 32, 36; the
        // sixth RIGHT wraps from 退出 back to 16, and LEFT wraps back to 36.
        StringBuffer widths = new StringBuffer().append(iconWidth());
        for (int i = 0; i < 6; i++) {
            phone.press(Phone.RIGHT).frame();
            widths.append(',').append(iconWidth());
        }
        phone.press(Phone.LEFT).frame();
        widths.append(',').append(iconWidth());
        assertEquals("16,20,44,28,32,36,16,36", widths.toString());

        // From 退出, two LEFTs reach 帮助.
        phone.press(Phone.LEFT).press(Phone.LEFT).press(Phone.SOFT_LEFT).frame(); // 帮助
        assertEquals(HELP_BACKGROUND, phone.pixel(5, 5));
        // The right soft key closes help and leaves the bare menu.
        phone.press(Phone.SOFT_RIGHT).frame();
        assertEquals(0, panels());
        // The menu kept its place, so FIRE opens help again.
        phone.press(Phone.FIRE).frame();
        assertEquals(HELP_BACKGROUND, phone.pixel(5, 5));
    }

    @Test
    public void aNewGameAsksBeforeDeletingTheSave() throws Exception {
        phone = new Phone().toMainMenu();
        saveAGame(1);
        // With a save present, FIRE on 新游戏 stacks a confirmation panel instead of starting.
        phone.press(Phone.FIRE).frame();
        assertEquals(1, panels()); // 是否删除存档？
        // Declining keeps the save and stays in the main menu (state 5).
        phone.press(Phone.SOFT_RIGHT).frame();
        assertEquals(0, panels());
        assertTrue(SaveStore.hasRecord);
        assertEquals(5, GameScreen.getInstance().getState());

        // The first FIRE selects 新游戏 again and the second confirms; press already paints two
        // frames, so no extra frame is needed before the asserts.
        phone.press(Phone.FIRE).press(Phone.FIRE);
        assertFalse(SaveStore.hasRecord);
        assertEquals(8, GameScreen.getInstance().getState());
    }

    @Test
    public void theFirstNewGameScrollsTheStoryThenStarts() throws Exception {
        phone = new Phone().toMainMenu();
        // With no save and the story not yet seen, FIRE opens a story panel while the state stays
        // 5.
        phone.press(Phone.FIRE).frame();
        assertEquals(1, panels());
        assertEquals(5, GameScreen.getInstance().getState());
        // Holding DOWN scrolls the story within 300 frames; finishing it sets 999, the flag
        // Phone.newGame sets to skip the story.
        phone.hold(Phone.DOWN);
        assertTrue(phone.framesUntil(() -> GameScreen.getInstance().getState() == 8, 300));
        assertTrue(SaveStore.getInstance().isSet(999));
    }

    @Test
    public void continueTellsThereIsNoSaveOrRestoresTheSavedAreaAndPlayer() throws Exception {
        phone = new Phone().toMainMenu();
        // RIGHT selects 继续游戏; with no save yet, FIRE only shows a notice.
        phone.press(Phone.RIGHT).press(Phone.FIRE).frame();
        assertEquals(1, panels()); // 您还没有存档！
        phone.press(Phone.FIRE).frame();
        assertEquals(0, panels());
        assertEquals(5, GameScreen.getInstance().getState());

        Player player = GameController.getInstance().cache.player;
        // 25 experience is 20 for level 1 plus 5 towards the 40 of level 2.
        player.stats.addExp(25, -1); // level 1, 5 of 40
        player.health.setValue(50);
        saveAGame(2);
        // 继续游戏 is still selected, so FIRE loads the save, and enterArea plays through loading and
        // returns the restored player.
        player = phone.press(Phone.FIRE).enterArea();
        assertEquals(2, GameController.getInstance().cache.areaY);
        assertEquals(1, player.getLevel());
        assertEquals(5, player.stats.getBarValue());
        assertEquals(50, player.health.getValue());
    }

    @Test
    public void helpFlipsThroughSixPagesAboutScrollsAndTheRightSoftKeyGoesBack() throws Exception {
        phone = new Phone().toMainMenu();
        // Three RIGHTs go 继续游戏, 更多游戏, 帮助.
        phone.press(Phone.RIGHT).press(Phone.RIGHT).press(Phone.RIGHT).press(Phone.FIRE).frame();
        int[] first = phone.snapshot();
        assertFalse(java.util.Arrays.equals(first, phone.press(Phone.RIGHT).frame().snapshot()));
        // Four more RIGHTs reach the sixth page; the next RIGHT leaves the image unchanged because
        // paging stops at the end.
        int[] last = phone.press(Phone.RIGHT).press(Phone.RIGHT).press(Phone.RIGHT).press(Phone.RIGHT).frame().snapshot();
        assertArrayEquals(last, phone.press(Phone.RIGHT).frame().snapshot());
        // Five LEFTs reach the first page; the sixth shows that LEFT also stops there.
        for (int i = 0; i < 6; i++) {
            phone.press(Phone.LEFT);
        }
        assertArrayEquals(first, phone.frame().snapshot());
        phone.press(Phone.SOFT_RIGHT).frame();
        assertEquals(0, panels());

        // Help left the menu at 帮助, so one RIGHT selects 关于.
        phone.press(Phone.RIGHT).press(Phone.FIRE).frame(); // 关于
        int[] about = phone.snapshot();
        // The about text moves by itself, so the image differs five frames later.
        assertFalse(java.util.Arrays.equals(about, phone.frames(5).snapshot()));
        phone.press(Phone.SOFT_RIGHT).frame();
        assertEquals(0, panels());
    }

    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        phone = new Phone().toMainMenu();
        // LEFT from the first item wraps to 退出.
        phone.press(Phone.LEFT).press(Phone.FIRE).frame();
        assertEquals(1, panels()); // 是否退出游戏？
        assertFalse(phone.destroyed);
        // Confirming calls notifyDestroyed, which Phone records instead of ending the run.
        phone.press(Phone.FIRE);
        assertTrue(phone.destroyed);
    }

    @Test
    public void moreGamesOpensTheGamesPageThenEndsTheMidlet() throws Exception {
        phone = new Phone().toMainMenu();
        // 更多游戏 asks nothing: a single FIRE makes exactly one platformRequest and ends the MIDlet.
        phone.press(Phone.RIGHT).press(Phone.RIGHT).press(Phone.FIRE);
        assertEquals(1, phone.requests.size());
        assertTrue(phone.requests.get(0).startsWith("http://g.10086.cn/gamecms/go/jpgd"));
        assertTrue(phone.destroyed);
    }

    @Test
    public void theInGameMenuContinuesShowsHelpOrGoesBackToTheMainMenu() throws Exception {
        phone = new Phone().toMainMenu();
        phone.newGame();
        // During play, the left soft key opens the in-game menu on GameController's stack, not
        // GameScreen's.
        phone.press(Phone.SOFT_LEFT).frame();
        assertEquals(1, gamePanels());
        phone.press(Phone.SOFT_RIGHT).frame();
        assertEquals(0, gamePanels());

        // DOWN moves from the first item to 帮助, which stacks over the menu.
        phone.press(Phone.SOFT_LEFT).press(Phone.DOWN).press(Phone.FIRE).frame(); // 帮助
        assertEquals(2, gamePanels());
        assertEquals(HELP_BACKGROUND, phone.pixel(5, 5));
        // Closing help returns to the menu, which kept its place, so one DOWN reaches 返回主菜单 and
        // its confirmation takes help's place on the stack.
        phone.press(Phone.SOFT_RIGHT).press(Phone.DOWN).press(Phone.FIRE).frame(); // 返回主菜单
        assertEquals(2, gamePanels()); // 是否返回主菜单？
        phone.press(Phone.FIRE);
        assertTrue(phone.framesUntil(() -> GameScreen.getInstance().getState() == 5, 20));
    }

    @Test
    public void hidingTheGamePausesItAndClosingThePanelsReturnsToPlay() throws Exception {
        phone = new Phone().toMainMenu();
        Player player = phone.newGame();
        // Showing another Displayable and then the game's screen again hides and re-shows the
        // game, which stacks a pause panel and the in-game menu on GameScreen.
        phone.show(new Form("")).show(phone.screen).frame();
        assertEquals(2, panels()); // 暂停, and the in-game menu over it
        // Closing the menu leaves the pause panel, which paints black and swallows movement keys.
        phone.press(Phone.SOFT_RIGHT).frame();
        assertEquals(1, panels());
        assertEquals(0, phone.pixel(5, 5));
        int x = player.getX();
        phone.hold(Phone.RIGHT).frames(3).release(Phone.RIGHT);
        assertEquals(x, player.getX());
        // Closing the pause panel as well lets movement through again.
        phone.press(Phone.SOFT_RIGHT).frame();
        assertEquals(0, panels());
        phone.hold(Phone.RIGHT).frames(3).release(Phone.RIGHT);
        assertTrue(player.getX() > x);
    }

    @Test
    public void theLogoScreenShowsItsLogoThenEnds() throws Exception {
        phone = new Phone().toMainMenu();
        // A logo screen pushed by hand over the main menu.
        final MenuScreen logo = new MenuScreen(MenuScreen.MODE_LOGO);
        GameScreen.getInstance().screens.push(logo);
        phone.frame();
        assertEquals(0, phone.pixel(5, 5));
        // The logo colour at the centre of the view, found from app.ui.GameScreen's half view
        // sizes.
        assertEquals(0xF1C40F, phone.pixel(app.ui.GameScreen.halfViewWidth, app.ui.GameScreen.halfViewHeight));
        // waitUntil sleeps a frame interval between frames, so the logo gets up to 3 s of real
        // time to finish.
        assertTrue(phone.waitUntil(() -> logo.isFinished(), 3000));
    }

    @Test
    public void theOptionsAndTheSavedGameAreThereOnTheNextRun() throws Exception {
        phone = new Phone().toMainMenu();
        phone.newGame(); // saved on entering the area
        // Options are saved apart from the game record, which newGame has already written.
        SaveStore.vibrationOn = false;
        SaveStore.saveOptions();
        phone.midlet.quit();

        // The statics are set opposite to what was saved, so the asserts pass only if the new run
        // reads both back from the store.
        SaveStore.vibrationOn = true;
        SaveStore.hasRecord = false;
        phone = new Phone().toMainMenu();
        assertFalse(SaveStore.vibrationOn);
        assertTrue(SaveStore.hasRecord);
        // With a save present, the menu opens at 继续游戏, whose icon is 20 wide.
        assertEquals(20, iconWidth()); // the menu starts at 继续游戏
    }
}
