/*
 * Uses the main menu started once in BeforeClass: help, the wrapping cursor and its three bars,
 * the more-games link sent to the phone, and the music question. Each test returns to the menu so
 * the next starts there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class MenuTest {

    private static final int PANEL = 0xFFDB8C;
    /**
     * The help text colour, counted in a line of the help screen.
     */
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
        assertTrue(StartTest.countColour(Phone.screen(), TEXT, 13, 50, 200, 16) > 50);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.waitFor("the menu again", () -> Phone.pixel(5, 150) == Phone.colourOf("cover_02.png"));
    }

    @Test
    public void theBarsShowThePreviousChosenAndNextEntryAndTheCursorWrapsAtBothEnds() {
        // Position 0 is 经典模式 in Phone's tracker.
        Phone.moveTo(0);
        // The bars show menu ids, not positions: at position 0 the chosen bar is id 3, with id 7
        // before it and 4 after.
        assertBars(7, 3, 4);
        // Raw taps bypass Phone's tracker. UP then DOWN ends back at position 0, so the tracker
        // stays right.
        Phone.tap(Phone.UP);
        assertBars(6, 7, 3);
        Phone.tap(Phone.DOWN);
        assertBars(7, 3, 4);
    }

    /** Each bar is the frame of c_16.png that its menu id picks, 26 rows a frame. */
    private static void assertBars(int previous, int chosen, int next) {
        int[] screen = Phone.screen();
        // Row id * 26 of c_16.png is that frame's colour, so id 7 reads row 182.
        assertEquals(Phone.colourOf("c_16.png", previous * 26), screen[145 * 240 + 120]);
        assertEquals(Phone.colourOf("c_16.png", chosen * 26), screen[176 * 240 + 120]);
        assertEquals(Phone.colourOf("c_16.png", next * 26), screen[207 * 240 + 120]);
    }

    @Test
    public void moreGamesHandsItsUrlToThePhoneAndStaysInTheMenuWhenThePhoneSaysNo() {
        List<String> requests = new Vector<>();
        MicroEmulator phone = MIDletBridge.getMicroEmulator();
        // The proxy forwards every call to the real emulator and records only platformRequest's
        // URL.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                if (method.getName().equals("platformRequest")) {
                    requests.add((String) args[0]);
                }
                return method.invoke(phone, args);
            }));
        Phone.choose(6);
        Phone.waitFor("the request", () -> !requests.isEmpty());
        assertTrue(requests.get(0).startsWith("http://go.vendor.example/gcomm1/portal/spchannel.do?url="));
        // After the request the menu is still shown, the loop still runs, and pausing is allowed
        // again.
        Phone.frames(4);
        assertEquals(Phone.colourOf("cover_02.png"), Phone.pixel(5, 150));
        assertEquals(Boolean.TRUE, Phone.get(GameLoop.class, null, "running"));
        assertTrue(GameCanvas.isPausable());
    }

    @Test
    public void musicSettingAsksThenTurnsTheMusicOnAndOff() {
        Phone.choose(5);
        Phone.waitFor("the question", () -> Phone.pixel(120, 130) == PANEL);
        // FIRE answers the question with yes and turns the music on; the second round turns it off
        // again.
        Phone.tap(Phone.FIRE);
        Phone.waitFor("music on", () -> GameUtils.soundEnabled);
        Phone.frames(4);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the question", () -> Phone.pixel(120, 130) == PANEL);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("music off", () -> !GameUtils.soundEnabled);
        // Also leaves the music off for later tests.
        assertFalse(GameUtils.soundEnabled);
    }
}
