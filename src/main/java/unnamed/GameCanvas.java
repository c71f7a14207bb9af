/*
 * Singleton full-screen canvas that turns platform key and pointer events into per-frame input
 * bitmasks and hands its Graphics to a shared PaintContext that the game loop draws through. Key
 * events arrive on the UI thread and only set or clear bits in the held and pending masks; the
 * game thread calls beginFrameInput and endFrameInput around each frame to derive the just-pressed
 * mask and clear the per-frame ones. Touches in the two bottom corners become soft-key presses,
 * and other touches are kept as a point for pointerInRect. When pausing is allowed, hiding the
 * canvas shows a pause screen that only the confirm soft key closes, and endFrame waits while it
 * is shown.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * 本类负责游戏的输入输出的相关操作，包括画面的绘制和对操作的刷新
 */
public final class GameCanvas extends FullCanvas {

    /**
     * 触摸屏坐标相关代码
     */
    private static int pointerX = -1;
    /**
     * A value of -1 in either coordinate means no touch this frame; pointerPressed sets both, and
     * endPointerCycle resets both at every frame end.
     */
    private static int pointerY = -1;
    private static boolean pointerActive = false;
    /**
     * Width and height of each bottom-corner touch area that stands for a soft key, in pixels,
     * measured from the edges given by screenWidth and screenHeight.
     */
    private static int softKeyWidth = 40;
    private static int softKeyHeight = 25;

    /**
     * 载入按键的值，用于由键盘值到通用标识的转换
     */
    private static boolean keysPolled = false;
    /**
     * Platform key codes, compared after keyToMask drops their sign, and replaceable by
     * loadKeyMapping; the defaults 1 to 7 serve the directions, fire and soft keys, and 48 to 57,
     * 35 and 42 are the character codes of the digits, pound and star.
     */
    private static int keyUp = 1;
    private static int keyDown = 2;
    private static int keyLeft = 3;
    private static int keyRight = 4;
    private static int keyFire = 5;
    private static int keySoftLeft = 6;
    private static int keySoftRight = 7;
    private static int keyDigit0 = 48;
    private static int keyDigit1 = 49;
    private static int keyDigit2 = 50;
    private static int keyDigit3 = 51;
    private static int keyDigit4 = 52;
    private static int keyDigit5 = 53;
    private static int keyDigit6 = 54;
    private static int keyDigit7 = 55;
    private static int keyDigit8 = 56;
    private static int keyDigit9 = 57;
    private static int keyPound = 35;
    private static int keyStar = 42;


    /**
     * 用于存储按键状态的一些掩码
     */
    private static int keyHeldMask = 0;
    /**
     * keyPressedMask holds keys that went down since the previous poll, so they read true for one
     * frame; keyPrevMask is the held mask at the last poll; keyReleasePendingMask holds keys
     * released before any poll saw them held, so they are dropped from the held mask only at frame
     * end and a short tap still lasts one frame.
     */
    private static int keyPressedMask = 0;
    private static int keyRepeatMask = 0;
    private static int keyReleasedMask = 0;
    private static int keyPrevMask = 0;
    private static int keyReleasePendingMask = 0;

    /**
     * When set, the right soft key confirms and closes the pause screen and the left one goes
     * back, the reverse of the default.
     */
    private static boolean softKeysSwapped = false;

    /**
     * 全屏标识
     */
    private static boolean fullScreen = false;

    /**
     * 使用了不支持的分辨率的标识
     */
    private static boolean unsupportedResolution = false;

    /**
     * 当前画面绘制者实例
     */
    private static PaintContext painter;

    /**
     * 是否允许暂停
     */
    private static boolean gamePausable;

    /**
     * 暂停画面是否正在显示
     */
    private static boolean pauseMenuShown = false;
    /**
     * Game screen size used for touch bounds and by the loop; set only by onSizeChanged, and
     * compared with the canvas size before the unsupported-resolution message is shown.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * When set, paint draws its image at the top left and does not rebind the shared painter, and
     * refreshPainter takes a new painter from it.
     */
    private static Resource currentResource;

    /**
     * 唯一实例
     */
    private static GameCanvas instance;


    /**
     * 获得本类唯一实例的方法
     */
    public static GameCanvas getInstance() {
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    /**
     * 本类的私有构造函数，因为该类是单例模式的
     */
    private GameCanvas() {
    }

    public static void setFullScreen(boolean fullScreenMode) {
        // Waits 200 ms on each side of the mode switch, so the calling thread blocks for at least
        // 400 ms.
        GameUtils.sleep(200L);
        GameCanvas.getInstance().setFullScreenMode(fullScreenMode);
        GameUtils.sleep(200L);
    }

    /**
     * Stays null until the first paint with no currentResource, or until refreshPainter replaces
     * it; waitForPainter blocks until it is set.
     */
    public static PaintContext getPainter() {
        return painter;
    }


    /**
     * 本类中最主要的方法，负责处理画面的刷新
     */
    protected final void paint(Graphics graphics) {
        /**
         * 如果fullScreen标识被置了，那么进入全屏？
         */
        if (fullScreen) {
            setFullScreenMode(true);
        }

        /**
         * 不支持当前分辨率时显示提示
         */
        if (unsupportedResolution && (getWidth() != screenWidth || getHeight() != screenHeight)) {
            // A separate PaintContext leaves the shared painter untouched; the whole canvas is
            // filled black and the message drawn centred in white.
            PaintContext messagePainter = new PaintContext(graphics);
            messagePainter.fillRectWithColor(0, 0, getWidth(), getHeight(), 0);
            messagePainter.drawStringCenteredWithColor("\u672c\u6e38\u620f\u4e0d\u652f\u6301\u6b64\u5206\u8fa8\u7387\uff0c\u8bf7\u5207\u6362", 0, 0, getWidth(), getHeight(), 0xffffff);
            return;
        }

        // Rebinds the shared painter to this paint call's Graphics; the first such call creates
        // it, which is what releases waitForPainter.
        if (currentResource == null) {
            if (painter != null) {
                painter.setGraphics(graphics);
            } else {
                painter = new PaintContext(graphics);
            }
        }

        /**
         * 暂停画面的绘制
         */
        if (gamePausable && pauseMenuShown) {
            // Paint returns right after the pause screen so nothing else is drawn over it; only
            // one soft-key label is given and the other is null.
            PaintContext pausePainter = new PaintContext(graphics);
            pausePainter.clearScreen(0);
            pausePainter.drawStringAtScreenCenter("\u6e38\u620f\u6682\u505c", 0xffffff);
            pausePainter.drawSoftKeys("\u8fd4\u56de", null);
            return;
        }

        /**
         * 一般状态下的正常绘制
         */
        if (currentResource != null) {
            ImageData imageData = currentResource.getImageData();
            graphics.drawImage(imageData.image, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * 调用立即刷新
     */
    public static void repaintNow() {
        // serviceRepaints blocks until the pending paint has finished, so the frame is on screen
        // before the caller continues; nothing happens before getInstance has run.
        if (instance != null) {
            instance.repaint();
            instance.serviceRepaints();
        }
    }

    public static void waitForPainter() {
        repaintNow();
        // Returns only after a paint has run with no currentResource set, checking every 100 ms.
        while (painter == null) {
            GameUtils.sleep(100L);
        }
    }

    protected final void hideNotify() {
        // Losing the screen shows the pause screen when pausing is allowed, which also holds
        // endFrame; sound stops and all input is cleared so no key stays down while hidden.
        if (gamePausable) {
            pauseMenuShown = true;
            repaint();
        }
        if (GameUtils.soundEnabled)
            GameUtils.stop();
        resetInput();
    }

    protected final void showNotify() {
        // Without pausing, sound resumes at once; with it, only the pause screen is repainted and
        // sound resumes when keyPressed closes it.
        if (!gamePausable) {
            if (GameUtils.soundEnabled)
                GameUtils.playCurrent();
        } else {
            repaint();
        }
        resetInput();
    }

    /**
     * Each of this pair calls the other only when pointerActive is in the other state, so the
     * recursion stops after one step and each call leaves the flag as it expects.
     */
    private static void beginPointerCycle() {
        if (pointerActive) {
            endPointerCycle();
        }
        pointerActive = true;
    }

    private static void endPointerCycle() {
        if (!pointerActive) {
            beginPointerCycle();
        }
        pointerX = -1;
        pointerY = -1;
        pointerActive = false;
    }

    public static boolean pointerInRect(int x, int y, int width, int height) {
        // A touch counts only if both coordinates are set, and the bounds include both edges: a
        // rectangle at x 10 with width 20 matches x from 10 to 30.
        boolean pointerSet = pointerX == -1 || pointerY == -1 ? false : true;
        if(pointerSet && pointerX >= x && pointerX <= x + width && pointerY >= y && pointerY <= y + height) {
            return true;
        }else{
            return false;
        }
    }

    protected final void pointerPressed(int x, int y) {
        // Touches outside the game screen are dropped; with the defaults on a 240 by 320 screen, a
        // press at (20, 310) is left of 40 and below 295, so it acts as the left soft key and
        // stores no point.
        if (x < 0 || x > screenWidth || y < 0 || y > screenHeight) {
            return;
        }
        if (x < softKeyWidth && y > screenHeight - softKeyHeight) {
            keyPressed(keySoftLeft);
            return;
        }
        if (x > screenWidth - softKeyWidth && y > screenHeight - softKeyHeight) {
            keyPressed(keySoftRight);
            return;
        }
        pointerX = x;
        pointerY = y;
    }

    /**
     * Only releases in the soft-key corners produce events; the stored touch point is cleared by
     * endPointerCycle, not here.
     */
    protected final void pointerReleased(int x, int y) {
        if (x < 0 || x > screenWidth || y < 0 || y > screenHeight) {
            return;
        }
        if (x < softKeyWidth && y > screenHeight - softKeyHeight) {
            keyReleased(keySoftLeft);
            return;
        }
        if (x > screenWidth - softKeyWidth && y > screenHeight - softKeyHeight) {
            keyReleased(keySoftRight);
            return;
        } else {
            return;
        }
    }

    private static int keyToMask(int keyCode) {
        // Negative codes match by absolute value, so -6 and 6 give the same mask.
        if (keyCode < 0) {
            keyCode = -keyCode;
        }
        // Masks: up 1, down 2, right 4, left 8, digit 3 16, digit 9 32, digit 7 64, digit 1 128,
        // fire 256, pound 512, digit 0 1024, star 2048, left soft 4096, right soft 8192; digits 2,
        // 8, 4, 6 and 5 share the direction and fire bits, the first match in this order wins, and
        // an unknown key gives 0, which changes nothing.
        if (keyCode == keyUp || keyCode == keyDigit2) {
            return 1;
        }
        if (keyCode == keyDown || keyCode == keyDigit8) {
            return 2;
        }
        if (keyCode == keyLeft || keyCode == keyDigit4) {
            return 8;
        }
        if (keyCode == keyRight || keyCode == keyDigit6) {
            return 4;
        }
        if (keyCode == keyFire || keyCode == keyDigit5) {
            return 256;
        }
        if (keyCode == keySoftLeft) {
            return 4096;
        }
        if (keyCode == keySoftRight) {
            return 8192;
        }
        if (keyCode == keyDigit1) {
            return 128;
        }

        if (keyCode == keyDigit3) {
            return 16;
        }
        if (keyCode == keyDigit7) {
            return 64;
        }
        if (keyCode == keyDigit9) {
            return 32;
        }
        if (keyCode == keyDigit0) {
            return 1024;
        }
        if (keyCode == keyPound) {
            return 512;
        }
        if (keyCode == keyStar) {
            return 2048;
        } else {
            return 0;
        }
    }

    /**
     * Clears every key mask and the touch point, so keys held across a hide or show do not stay
     * down.
     */
    private static void resetInput() {
        keysPolled = false;
        keyHeldMask = 0;
        keyPressedMask = 0;
        keyRepeatMask = 0;
        keyReleasedMask = 0;
        keyPrevMask = 0;
        keyReleasePendingMask = 0;
        pointerActive = false;
        pointerX = -1;
        pointerY = -1;
    }


    /**
     * 按帧处理输入的一般处理
     */
    public static void beginFrameInput() {
        // Full-screen mode finishes the key state at the start of the frame, and the normal mode
        // at the end in endFrameInput. Either way one poll is always paired with one finish.
        if (!fullScreen) {
            updateKeyState();
        } else {
            updateKeyState();
            finishKeyState();
        }
        beginPointerCycle();
    }

    public static void endFrameInput() {
        if (!fullScreen) {
            finishKeyState();
        }
        // A touch point lasts only for the frame in which it arrived.
        endPointerCycle();
    }

    private static void updateKeyState() {
        // A second poll without a finish first finishes the previous frame so its per-frame masks
        // are not carried over.
        if (keysPolled) {
            finishKeyState();
        }
        // A key counts as pressed only on the poll that first sees it held: held 101 after a
        // previous 001 gives pressed 100.
        keyPressedMask = ~keyPrevMask & keyHeldMask;
        keyPrevMask = keyHeldMask;
        keysPolled = true;
    }

    private static void finishKeyState() {
        // Called without a poll, it polls first so this frame's press edges are still taken.
        if (!keysPolled) {
            updateKeyState();
        }
        // In full-screen mode both soft keys, codes -6 and -7, are released every frame right
        // after their press is taken, so they read as pressed for one frame but not as held.
        if (fullScreen) {
            getInstance().keyReleased(-6);
            getInstance().keyReleased(-7);
        }
        // Keys released before a poll saw them held are dropped from the held mask only now.
        keyHeldMask &= ~keyReleasePendingMask;
        keyReleasePendingMask = 0;
        keyReleasedMask = 0;
        // A repeat event counts as a tap for the one frame that follows it.
        keyRepeatMask = 0;
        keysPolled = false;
    }

    public static boolean isPauseMenuShown() {
        return pauseMenuShown;
    }

    /**
     * 一系列的按键处理
     */
    protected final void keyPressed(int keyCode) {
        int mask = keyToMask(keyCode);
        // While the pause screen is up, keys only serve to close it and are not recorded; the
        // confirm soft key (4096, or 8192 when swapped) closes it and resumes sound.
        if (gamePausable && pauseMenuShown) {
            if (!softKeysSwapped) {
                if (mask == 4096) {
                    if (GameUtils.soundEnabled)
                        GameUtils.playCurrent();
                    pauseMenuShown = false;
                }
            } else if (mask == 8192) {
                if (GameUtils.soundEnabled)
                    GameUtils.playCurrent();
                pauseMenuShown = false;
            }
            return;
        }
        keyHeldMask |= mask;
    }

    protected final void keyReleased(int keyCode) {
        int mask = keyToMask(keyCode);
        if (gamePausable && pauseMenuShown) {
            return;
        }
        // A key a poll has already seen held is cleared now; one released before any poll saw it
        // stays held until finishKeyState, so its press is not lost.
        if ((keyPrevMask & mask) != 0) {
            keyHeldMask &= ~mask;
        } else {
            keyReleasePendingMask |= mask;
        }
        keyReleasedMask |= mask;
        // A release ends repeating for that key at once.
        keyRepeatMask &= ~mask;
    }

    protected final void keyRepeated(int keyCode) {
        int mask = keyToMask(keyCode);
        // Repeats are recorded even while paused, and finishKeyState clears them at frame end.
        keyRepeatMask |= mask;
    }

    public static boolean isKeyHeld(int mask) {
        if ((keyHeldMask & mask) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isKeyPressed(int mask) {
        if ((keyPressedMask & mask) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True on the press frame and on each frame after a platform repeat, so holding a key steps at
     * the repeat rate.
     */
    public static boolean isKeyTapped(int mask) {
        if (isKeyPressed(mask)) {
            return true;
        }
        if ((keyRepeatMask & mask) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Back is the right soft key by default, or the left one when swapped.
     */
    public static boolean isBackPressed() {
        int mask = 8192;
        if (softKeysSwapped) {
            mask = 4096;
        }
        return isKeyPressed(mask);
    }

    /**
     * Confirm also accepts fire or digit 5 (256) besides the confirm soft key.
     */
    public static boolean isConfirmPressed() {
        int mask = 4096;
        if (softKeysSwapped) {
            mask = 8192;
        }
        return isKeyPressed(0x100 | mask);
    }

    public static boolean isSoftKeysSwapped() {
        return softKeysSwapped;
    }

    /**
     * Whatever the arguments, enters full-screen mode, clears the unsupported flag and takes the
     * canvas size as the game screen size.
     */
    public static void onSizeChanged(boolean flag, int i, int j) {
        setFullScreen(true);
        unsupportedResolution = false;
        screenWidth = getInstance().getWidth();
        screenHeight = getInstance().getHeight();
    }

    public static void onIdle(boolean flag, int i, int j) {}

    /**
     * With no currentResource the current painter is kept.
     */
    public static void refreshPainter(boolean active) {
        if (currentResource != null) {
            painter = currentResource.createPainter();
        }
    }

    public static void setPausable(boolean pausable) {
        gamePausable = pausable;
    }

    /**
     * A non-null array must hold at least 7 or 12 codes in the order assigned below; a shorter one
     * throws ArrayIndexOutOfBoundsException partway, with the earlier entries already changed.
     */
    public static void loadKeyMapping(int conventionalMapping[], int digitMapping[]) {
        if (conventionalMapping != null) {
            keyUp = conventionalMapping[0];
            keyDown = conventionalMapping[1];
            keyLeft = conventionalMapping[2];
            keyRight = conventionalMapping[3];
            keyFire = conventionalMapping[4];
            keySoftLeft = conventionalMapping[5];
            keySoftRight = conventionalMapping[6];
        }
        if (digitMapping != null) {
            keyDigit0 = digitMapping[0];
            keyDigit1 = digitMapping[1];
            keyDigit2 = digitMapping[2];
            keyDigit3 = digitMapping[3];
            keyDigit4 = digitMapping[4];
            keyDigit5 = digitMapping[5];
            keyDigit6 = digitMapping[6];
            keyDigit7 = digitMapping[7];
            keyDigit8 = digitMapping[8];
            keyDigit9 = digitMapping[9];
            keyPound = digitMapping[10];
            keyStar = digitMapping[11];
        }
    }

    /**
     * Sets fullScreen and softKeysSwapped to false whatever is passed.
     */
    public static void resetFlags(boolean flag, boolean flag1, boolean flag2) {
        fullScreen = false;
        softKeysSwapped = false;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static boolean isPausable() {
        return gamePausable;
    }


}
