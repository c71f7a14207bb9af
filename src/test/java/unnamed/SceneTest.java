/*
 * Checks Scene's scoring, levelling, game-over and rolling rules by writing cells straight into
 * rows and calling start and update directly. Each test builds its own scene through started.
 * clearRows steps update until the line count moves, which both waits for the piece to lock and
 * asserts how many rows went.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules of the play field, on scenes that no game loop runs. */
public class SceneTest {

    @Test
    public void moreRowsAtOnceAndHigherLevelsScoreMoreAndTheRowsAboveComeDown() {
        Scene scene = started(new Scene(true));
        fill(scene, 19);
        scene.rows[18][0] = 5;
        clearRows(scene, 1);
        // One row at the starting level scores 40, and the 5 in row 18 drops into the cleared row
        // 19.
        assertEquals(40, scene.score);
        assertEquals(5, scene.rows[19][0]);

        scene = started(new Scene(true));
        scene.level = 3;
        for (int i = 16; i < 20; i++) {
            fill(scene, i);
        }
        clearRows(scene, 4);
        // Four rows at once score 1200 per level, so 3600 at level 3.
        assertEquals(1200 * 3, scene.score);
        assertEquals(4, scene.lines);
    }

    @Test
    public void aLevelEveryTenRowsUpToTheModesTop() {
        Scene marathon = started(new Scene(true));
        marathon.level = 14;
        // Scene(true) rises from 14 to 15 and stays at 15 on the next ten rows with state 1, while
        // Scene(false) reaches 10 and ten more rows set state 2.
        clearTenRows(marathon);
        assertEquals(15, marathon.level);
        clearTenRows(marathon);
        assertEquals(15, marathon.level);
        assertEquals(1, marathon.state);

        Scene classic = started(new Scene(false));
        classic.level = 9;
        clearTenRows(classic);
        assertEquals(10, classic.level);
        assertEquals(1, classic.state);
        clearTenRows(classic);
        assertEquals(2, classic.state);
    }

    @Test
    public void gameIsOverWhenTheNewPieceHasNoRoom() {
        Scene scene = started(new Scene(true));
        // Only columns 0 to 8 are filled, so column 9 keeps every row from being full and nothing
        // clears before the next piece needs room.
        for (int i = 2; i < scene.rows.length; i++) {
            for (int j = 0; j < 9; j++) {
                scene.rows[i][j] = 1;
            }
        }
        scene.update();
        assertEquals(2, scene.state);
    }

    @Test
    public void creativeTurnsEveryRowLeftByOneCellThenFalls() {
        Scene scene = started(new RollingScene());
        scene.rows[19][0] = 1;
        scene.rows[19][1] = 2;
        scene.rows[10][5] = 7;
        scene.update();
        // Each cell moves one column left, the one in column 0 wraps to column 9, and its old cell
        // is left empty.
        assertEquals(1, scene.rows[19][9]);
        assertEquals(2, scene.rows[19][0]);
        assertEquals(7, scene.rows[10][4]);
        assertEquals(0, scene.rows[10][5]);
    }

    private static Scene started(Scene scene) {
        scene.start();
        return scene;
    }

    private static void fill(Scene scene, int row) {
        for (int j = 0; j < scene.rows[row].length; j++) {
            scene.rows[row][j] = 1;
        }
    }

    /** Lets the piece fall until it locks and the given number of full rows go. */
    private static void clearRows(Scene scene, int count) {
        int lines = scene.lines;
        // Thirty updates bound the wait, so a piece that never locks or clears fails the assertion
        // instead of looping.
        for (int step = 0; step < 30 && scene.lines == lines; step++) {
            scene.update();
        }
        assertEquals(lines + count, scene.lines);
    }

    private static void clearTenRows(Scene scene) {
        for (int n = 0; n < 10; n++) {
            for (int i = 0; i < scene.rows.length; i++) {
                java.util.Arrays.fill(scene.rows[i], 0);
            }
            fill(scene, 19);
            clearRows(scene, 1);
        }
    }
}
