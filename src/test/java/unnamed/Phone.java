package unnamed;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;

/** Runs the MIDlet in MicroEmulator's headless mode inside the test JVM and plays it by its keys. */
final class Phone {

    /**
     * Game keys have negative codes; digit keys are sent as their characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private Phone() {
    }

    /** Starts the MIDlet as the README's start does, and waits for its first paint. */
    static void start() {
        Thread host = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader",
            "--resizableDevice", "240", "320", "com.jalsatix.midlet.XMIDlet"}));
        // As a daemon, the emulator thread does not keep the JVM alive after the tests.
        host.setDaemon(true);
        host.start();
        // The painter exists only after the first paint.
        waitFor("the first paint", () -> GameCanvas.getPainter() != null);
    }

    /** Answers the music prompt and waits until the main menu reads its keys. */
    static void toMenu(boolean music) {
        tap(music ? SOFT_LEFT : SOFT_RIGHT);
        waitForMenu();
    }

    /** Waits for a main menu that has just started, with its cursor on 马拉松模式. */
    static void waitForMenu() {
        // A fresh menu has its cursor on position 1, so the tracked position is reset to match.
        menuPosition = 1;
        waitFor("the main menu", () -> get(MainMenu.class, null, "logoMap") != null
            && ((Integer) get(MainMenu.class, null, "idleTimer") < 50
                || (Integer) get(MainMenu.class, null, "waveX") < 32767));
    }

    /** Where the main menu's cursor is: 0 经典模式, 1 马拉松模式, 2 创意模式, 3 游戏帮助 ... 7 退出游戏. */
    private static int menuPosition;

    /** Moves the main menu's cursor to a position and chooses it. */
    static void choose(int position) {
        moveTo(position);
        tap(FIRE);
    }

    /** Moves the main menu's cursor to a position, a step at a time, without passing an end. */
    static void moveTo(int position) {
        // The cursor never passes an end, so it never wraps, and menuPosition stays true.
        for (; menuPosition < position; menuPosition++) {
            tap(DOWN);
        }
        for (; menuPosition > position; menuPosition--) {
            tap(UP);
        }
    }

    /** Holds a key for two frames of the game loop, and lets two more go by after it. */
    static void tap(int keyCode) {
        GameCanvas.getInstance().keyPressed(keyCode);
        // Two frames make sure the loop reads the press in at least one frame before the release.
        frames(2);
        GameCanvas.getInstance().keyReleased(keyCode);
        frames(2);
    }

    /** Waits until the game loop has ended this many more frames. */
    static void frames(int count) {
        // The target is fixed before waiting, so frames ending during the wait count.
        int end = frameCount() + count;
        waitFor(count + " frames", () -> frameCount() >= end);
    }

    /** How many frames the game loop has ended. */
    static int frameCount() {
        return (Integer) get(GameLoop.class, null, "frameCount");
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Each wait gives up after 20 s and fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so that conditions passed to waitFor can call sleep.
            throw new IllegalStateException(e);
        }
    }

    /** A field the code keeps to itself, read as the running game has it. */
    static Object get(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // With a null owner, only static fields can be read.
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The scene GameLoop plays, or null. */
    static Scene scene() {
        return (Scene) get(GameLoop.class, null, "currentScene");
    }

    /** A pixel of the phone's screen, as 0xRRGGBB. */
    static int pixel(int x, int y) {
        return screen()[y * 240 + x];
    }

    /**
     * The phone's 240x320 screen, as 0xRRGGBB pixels, read just after the game loop ends a frame:
     * it draws straight onto the screen, so a frame that is being drawn is never read.
     */
    static int[] screen() {
        int frame = frameCount();
        while (frameCount() == frame) {
            sleep(1);
        }
        return shown();
    }

    /** The screen as it stands, for when no frame of the game loop runs. */
    static int[] shown() {
        int[] rgb = new int[240 * 320];
        ((J2SEDisplayGraphics) GameCanvas.getPainter().getGraphics()).getImage().getRGB(rgb, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < rgb.length; i++) {
            // The alpha byte is dropped so pixels compare with 0xRRGGBB colours.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    /** The flat colour of a placeholder image in src/main/resources. */
    static int colourOf(String name) {
        return colourOf(name, 0);
    }

    /** The colour of a placeholder's row: images of frames have a flat colour a frame. */
    static int colourOf(String name, int y) {
        try {
            BufferedImage image = ImageIO.read(new File("src/main/resources", name));
            // The colour is read at x = 0 of row y.
            return image.getRGB(0, y) & 0xFFFFFF;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
