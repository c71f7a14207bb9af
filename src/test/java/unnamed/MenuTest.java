package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    private static final int PANEL = 0xFFDB8C;
    private static final int TEXT = 6039817;

    @BeforeClass
    public static void start() {
        Phone.start();
        Phone.toMenu(false);
    }

    @Test
    public void helpShowsItsTextUntilBack() {
        Phone.choose(3);
        Phone.waitFor("the help screen", () -> Phone.pixel(120, 300) == PANEL);
        assertTrue(StartTest.countColour(TEXT, 13, 50, 200, 16) > 50);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.waitFor("the menu again", () -> Phone.pixel(5, 150) == Phone.colourOf("cover_02.png"));
    }

    @Test
    public void musicSettingAsksThenTurnsTheMusicOnAndOff() {
        Phone.choose(5);
        Phone.waitFor("the question", () -> Phone.pixel(120, 130) == PANEL);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("music on", () -> GameUtils.soundEnabled);
        Phone.frames(4);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the question", () -> Phone.pixel(120, 130) == PANEL);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("music off", () -> !GameUtils.soundEnabled);
        assertFalse(GameUtils.soundEnabled);
    }
}
