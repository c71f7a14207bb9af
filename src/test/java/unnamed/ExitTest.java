package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitAsksThenShowsTheLastScreenThenEnds() {
        Phone.start();
        Phone.toMenu(false);
        // Position 7 is 退出游戏.
        Phone.choose(7);
        // 是否退出游戏？ on black: 否 stays in the menu
        Phone.waitFor("the question", () -> Phone.pixel(5, 150) == 0);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.waitFor("the menu again", () -> Phone.pixel(5, 150) == Phone.colourOf("cover_02.png"));
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the question", () -> Phone.pixel(5, 150) == 0);
        Phone.tap(Phone.SOFT_LEFT);
        Phone.waitFor("the last screen", () -> Phone.pixel(120, 160) == Phone.colourOf("last.png"));
        // 退出: no frame follows, so the key is held until the loop has stopped
        GameCanvas.getInstance().keyPressed(Phone.SOFT_RIGHT);
        // running is a static field, hence the null owner.
        Phone.waitFor("the game loop to stop", () -> !(Boolean) Phone.get(GameLoop.class, null, "running"));
        assertEquals(Boolean.FALSE, Phone.get(GameLoop.class, null, "running"));
    }
}
