/*
 * Plays the real game through Phone's keys in one emulator, started once for all tests. Each test
 * enters a mode with play, which waits for its first piece. It then acts by taps or by writing
 * Scene fields directly, and checks scene fields and screen pixels. It leaves through quit or a
 * game over, both ending in waitForMenu. Because that resets Phone's cursor tracker to 1, every
 * test must leave the game at the main menu for the next one to start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Plays the three modes from the main menu, as a player would. */
public class GameTest {

    /**
     * The colour Scene.render clears the screen to. Reading it at (235, 25), right of the panel
     * text, tells the bare scene from an overlay.
     */
    private static final int SCENE_BACKGROUND = 0x203050;

    @BeforeClass
    public static void start() {
        Phone.start();
        Phone.toMenu(false);
    }

    @Test
    public void marathonMovesTurnsDropsAtOnceAndEndsInTheClosing() {
        Scene scene = play(1);
        // FIRE is the turn key, so rotation goes from 0 to 1.
        Phone.tap(Phone.FIRE);
        assertEquals(1, Phone.get(Scene.class, scene, "rotation"));
        // More taps than the wall needs; fits refuses the extra ones.
        for (int i = 0; i < 5; i++) {
            Phone.tap('4');
        }
        Phone.tap('2');
        // A cell in column 0 and exactly four cells on the grid mean the dropped piece alone has
        // locked against the wall.
        Phone.waitFor("the piece to lie at the left wall", () -> cells(scene, 0, 1) > 0 && cells(scene, 0, 10) == 4);
        assertCellsDrawIn(scene, "b_01.png");
        // 8 held: the next piece falls a row a frame
        GameCanvas.getInstance().keyPressed('8');
        Phone.waitFor("the next piece to land", () -> cells(scene, 0, 10) == 8);
        GameCanvas.getInstance().keyReleased('8');
        // a full field: the next piece has no room
        for (int i = 2; i < scene.rows.length; i++) {
            for (int j = 0; j < 9; j++) {
                scene.rows[i][j] = 1;
            }
        }
        Phone.tap('2');
        Phone.waitForMenu();
        assertEquals(5, scene.state);
    }

    @Test
    public void classicHasNoDropAtOnceAndFallsFasterAtHigherLevels() {
        Scene scene = play(0);
        // Classic has no hard drop. At level 1 a piece falls every 15 frames, so nothing can lock
        // within the 8 frames waited.
        Phone.tap('2');
        Phone.frames(8);
        assertEquals(0, cells(scene, 0, 10));
        // Written directly: level 15 makes the fall period 16 - 15 = 1 frame.
        scene.level = 15;
        Phone.waitFor("the piece to land", () -> cells(scene, 0, 10) == 4);
        assertCellsDrawIn(scene, "b_01.png");
        quit(scene);
    }

    @Test
    public void creativeTurnsTheFieldLeftAtEachFallStep() {
        Scene scene = play(2);
        // A single cell in the bottom row shows whether the field moves.
        scene.rows[19][5] = 3;
        Phone.waitFor("the field to move", () -> scene.rows[19][4] == 3 && scene.rows[19][5] == 0);
        assertCellsDrawIn(scene, "b_02.png");
        quit(scene);
    }

    @Test
    public void gameMenuResumesSetsMusicShowsHelpAndLeaves() {
        Scene scene = play(1);
        // The right soft key opens the game menu, and the right soft key there resumes play.
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.waitFor("the game menu", GameTest::paused);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.waitFor("play again", () -> !paused());
        // One step DOWN from 回到游戏 reaches the music entry, whose question is answered yes.
        answerInGameMenu(Phone.DOWN);
        Phone.waitFor("music on", () -> GameUtils.soundEnabled);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the help", () -> Phone.pixel(120, 300) == 0xFFDB8C);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.waitFor("the game menu", GameTest::paused);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.waitFor("play again", () -> !paused());
        assertEquals(1, scene.state);
        quit(scene);
        // Put back so later tests run without music.
        GameUtils.soundEnabled = false;
    }

    @Test
    public void shopSellsThreeLevelsForScoreAndRefusesWhenShort() {
        Scene scene = play(1);
        // 1500 minus one purchase gives 500 and raises level 1 to 4, so a purchase costs 1000 and
        // sells three levels. 999 is then refused and leaves both fields unchanged.
        scene.score = 1500;
        buyLevels();
        assertEquals(500, scene.score);
        assertEquals(4, scene.level);
        scene.score = 999;
        buyLevels();
        // FIRE dismisses the refusal and returns to the scene.
        Phone.tap(Phone.FIRE);
        Phone.waitFor("play again", () -> Phone.pixel(195, 160) == SCENE_BACKGROUND);
        assertEquals(999, scene.score);
        assertEquals(4, scene.level);
        Phone.tap('2');
        Phone.waitFor("play to go on", () -> cells(scene, 0, 10) == 4);
        quit(scene);
    }

    @Test
    public void systemPauseHoldsThePlayUntilTheLeftSoftKeyOrItsCorner() {
        Scene scene = play(1);
        GameCanvas canvas = GameCanvas.getInstance();
        // an incoming call takes the screen, then hands it back
        canvas.hideNotify();
        canvas.showNotify();
        Phone.waitFor("游戏暂停 with 返回", GameTest::systemPaused);
        Phone.sleep(300);
        // An unchanged frame count after 500 ms shows the loop is held, and the right soft key
        // does not release it.
        int frame = Phone.frameCount();
        canvas.keyPressed(Phone.SOFT_RIGHT);
        canvas.keyReleased(Phone.SOFT_RIGHT);
        Phone.sleep(500);
        assertEquals(frame, Phone.frameCount());
        assertTrue(systemPaused());
        canvas.keyPressed(Phone.SOFT_LEFT);
        canvas.keyReleased(Phone.SOFT_LEFT);
        Phone.frames(2);
        canvas.hideNotify();
        Phone.waitFor("游戏暂停 again", GameTest::systemPaused);
        // A touch at the left soft key's corner releases the pause like the key does.
        canvas.pointerPressed(5, 315);
        canvas.pointerReleased(5, 315);
        Phone.frames(2);
        assertEquals(1, scene.state);
        quit(scene);
    }

    /** 游戏暂停 in white at the middle of a black screen, 返回 over the left soft key. */
    private static boolean systemPaused() {
        int[] screen = Phone.shown();
        // Offset 25 * 240 + 235 is pixel (235, 25), black only while the scene's background is
        // gone.
        return screen[25 * 240 + 235] == 0 && StartTest.countColour(screen, 0xFFFFFF, 80, 150, 80, 20) > 50
            && StartTest.countColour(screen, 0xFFFFFF, 5, 300, 40, 15) > 20;
    }

    private static void buyLevels() {
        Phone.tap(Phone.SOFT_LEFT);
        Phone.waitFor("the offer", () -> Phone.pixel(195, 160) == 0xFFDB8C);
        Phone.tap(Phone.FIRE);
        // Gives the shop time to apply the purchase before the fields are read.
        Phone.frames(4);
    }

    /** Chooses a mode in the main menu and waits for its first piece. */
    private static Scene play(int position) {
        Phone.choose(position);
        // state 1 alone can be seen before the first frame is painted. The background pixel proves
        // the scene is on screen with nothing over it.
        Phone.waitFor("the scene", () -> Phone.scene() != null && Phone.scene().state == 1
            && Phone.pixel(235, 25) == SCENE_BACKGROUND);
        return Phone.scene();
    }

    /** Leaves through the game menu's 退出游戏 and its question. */
    private static void quit(Scene scene) {
        answerInGameMenu(Phone.UP);
        Phone.waitForMenu();
        // Leaving from the game menu sets state 0, and GameLoop drops the scene.
        assertEquals(0, scene.state);
        assertSame(null, Phone.scene());
    }

    /** Opens the game menu, moves its cursor a step from 回到游戏, chooses and says yes to the question. */
    private static void answerInGameMenu(int direction) {
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.waitFor("the game menu", GameTest::paused);
        Phone.tap(direction);
        Phone.tap(Phone.FIRE);
        // Lets the question appear before the second FIRE answers it.
        Phone.frames(4);
        Phone.tap(Phone.FIRE);
    }

    /** The game menu lays a dark tile over the scene. */
    private static boolean paused() {
        return Phone.pixel(235, 25) != SCENE_BACKGROUND;
    }

    private static int cells(Scene scene, int fromColumn, int toColumn) {
        int count = 0;
        for (int i = 0; i < scene.rows.length; i++) {
            for (int j = fromColumn; j < toColumn; j++) {
                if (scene.rows[i][j] != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Every cell that lies in the field is drawn from the scene's block image. */
    private static void assertCellsDrawIn(Scene scene, String image) {
        Phone.frames(2);
        int[] screen = Phone.screen();
        // 120 / 10 gives 12 pixels a cell, without reading Scene's private constant.
        int cell = scene.width / scene.rows[0].length;
        for (int i = 0; i < scene.rows.length; i++) {
            for (int j = 0; j < scene.rows[i].length; j++) {
                if (scene.rows[i][j] != 0) {
                    // Cell centre: column 0 gives 6, then 16 on screen.
                    int x = scene.toScreenX(j * cell + cell / 2);
                    int y = scene.toScreenY(i * cell + cell / 2);
                    // The placeholder block image has one flat colour, so every cell's centre must
                    // show it.
                    assertEquals(Phone.colourOf(image), screen[y * 240 + x]);
                }
            }
        }
        assertTrue(cells(scene, 0, 10) > 0);
    }
}
