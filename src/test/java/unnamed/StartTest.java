/*
 * Starts the game, waits for the music prompt's white text, answers it through Phone.toMenu and
 * checks that sound is on and the three menu covers show their images' colours.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void musicPromptThenIntroThenMenuWithItsThreeCovers() {
        Phone.start();
        // 是否开启音乐？ in white glyphs just above the soft keys
        Phone.waitFor("the prompt's question", () -> countColour(Phone.screen(), 0xFFFFFF, 60, 274, 120, 16) > 50);
        Phone.toMenu(true);
        assertTrue(GameUtils.soundEnabled);
        assertEquals(Phone.colourOf("cover_01.png"), Phone.pixel(5, 50));
        assertEquals(Phone.colourOf("cover_02.png"), Phone.pixel(5, 150));
        assertEquals(Phone.colourOf("cover_03.png"), Phone.pixel(5, 230));
    }

    static int countColour(int[] screen, int colour, int x, int y, int width, int height) {
        int count = 0;
        for (int i = x; i < x + width; i++) {
            for (int j = y; j < y + height; j++) {
                // The screen is a flat row-major array 240 pixels wide, so pixel (i, j) sits at j
                // * 240 + i.
                if (screen[j * 240 + i] == colour) {
                    count++;
                }
            }
        }
        return count;
    }
}
