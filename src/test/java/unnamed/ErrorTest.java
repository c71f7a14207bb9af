package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ErrorTest {

    @Test
    public void aMissingFileShowsItsPathAndWaitsForTheLeftSoftKey() throws InterruptedException {
        Phone.start();
        Phone.toMenu(false);
        // The game's own thread meets a missing file while it loads, and stands behind the error.
        // Here the system pause holds the game loop, then pausing goes off as around a URL request,
        // so that the keys reach the error screen alone.
        GameCanvas canvas = GameCanvas.getInstance();
        // The system pause stops the frames. The wait below passes once no frame has ended for 300
        // ms.
        canvas.hideNotify();
        Phone.waitFor("the game loop to stand", () -> {
            int frame = Phone.frameCount();
            Phone.sleep(300);
            return frame == Phone.frameCount();
        });
        GameCanvas.setPausable(false);
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes the printed lines readable before the assertion below.
        System.setOut(new PrintStream(printed, true));
        Thread reader = new Thread(() -> GameUtils.openStream("/no_such.bin"));
        reader.start();
        // 很抱歉，游戏发生了严重错误… in white from the top left, 返回 over the left soft key
        Phone.waitFor("the error screen", () -> {
            int[] screen = Phone.shown();
            // Pixel (5,150) of the 240-wide screen must be black.
            return screen[150 * 240 + 5] == 0 && StartTest.countColour(screen, 0xFFFFFF, 5, 5, 200, 16) > 50
                && StartTest.countColour(screen, 0xFFFFFF, 5, 300, 40, 15) > 20;
        });
        System.setOut(console);
        // the lines printed are the lines drawn
        assertTrue(printed.toString().replaceAll("\\R", "").contains("path = /no_such.bin"));
        // The right soft key does not leave the error screen, so the reader thread stays blocked.
        canvas.keyPressed(Phone.SOFT_RIGHT);
        Phone.sleep(300);
        canvas.keyReleased(Phone.SOFT_RIGHT);
        Phone.sleep(300);
        assertTrue(reader.isAlive());
        canvas.keyPressed(Phone.SOFT_LEFT);
        // The key is held until the thread has left, since no later frame would see it.
        reader.join(3000);
        canvas.keyReleased(Phone.SOFT_LEFT);
        assertFalse(reader.isAlive());

        // an image cut short meets the same screen, and what it leaves holds no cache slot
        short[] key = new short[1];
        Thread loader = new Thread(() -> key[0] = ImageManager.getInstance().readImage(
            new DataInputStream(new ByteArrayInputStream(new byte[] {4, 0, 4})), 98, 0).getCacheKey());
        loader.start();
        // TIMED_WAITING shows that the thread sleeps behind the error screen.
        Phone.waitFor("the error screen", () -> loader.getState() == Thread.State.TIMED_WAITING);
        Phone.sleep(300);
        canvas.keyPressed(Phone.SOFT_LEFT);
        loader.join(3000);
        canvas.keyReleased(Phone.SOFT_LEFT);
        // 28672 in slotIndex means the key holds no slot.
        assertEquals(28672, ImageManager.getInstance().slotIndex[key[0]]);
    }
}
