/*
 * Runs the game on its own thread: it waits for the canvas painter, asks through the soft keys
 * whether to play music, plays the intro, then repeats a state machine until stopLoop clears
 * running. State 0 runs the main menu; selectScene sets state 1, which plays the current scene
 * frame by frame, handles events it pushes onto its stack, plays an end animation and a fade when
 * the scene ends with state 2, then frees its images. Each frame is wrapped by beginFrame and
 * endFrame, which poll input, repaint, age the image cache and pace frames to fpsInterval
 * milliseconds.
 */
package unnamed;

/**
 * 游戏的主循环
 */
public final class GameLoop
implements Runnable
{

    //帧计数器，每帧加一
    private static int frameCount =  0;
    //标志游戏主循环是否正在运行
    private static boolean running = true;

    //当前状态，即当前需要执行的任务编号
    private static int state = 0;
    //每帧间隔的毫秒数
    private static int fpsInterval;
    //标识当前帧开始运行的时间戳
    private static long frameBeginTime = 0L;
    private static IntroScreen introScreen;
    private static Scene currentScene;

    /**
     * 本类的构造函数
     */
    public GameLoop(int i) {
        // The frame interval is set to 70 ms whatever is passed, about 14 frames a second.
        fpsInterval = 70;
    }

    /**
     * 覆盖自Java接口Runnable的run()方法
     * 实现类GameLoop的主要循环，包括刷新画面和监听键盘按键
     */
    public final void run() {
        // Blocks until the canvas has painted once, since beginFrame returns the painter that
        // paint creates.
        GameCanvas.waitForPainter();
        IntroScreen intro = getIntroScreen();
        Resource logo = Resource.load("/gameLogo.png");
        boolean asking = true;
        // Music prompt: repeats frames until the confirm or back soft key is pressed, and stores
        // the answer in GameUtils.soundEnabled.
        do {
            if (!asking) {
                break;
            }

            PaintContext painter = beginFrame();
            painter.clearScreen(0);
            // The logo is centred horizontally and vertically at (height - 50) / 2, 135 on a
            // 320-pixel screen; anchor 3 is HCENTER | VCENTER and 33 below is HCENTER | BOTTOM.
            painter.drawSpriteAt(
                    logo,
                    GameCanvas.getScreenWidth() >> 1,
                    GameCanvas.getScreenHeight() - 50 >> 1,
                    3);
            painter.setColor(0xffffff);
            painter.drawString(
                    "\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f",
                    GameCanvas.getScreenWidth() >> 1,
                    GameCanvas.getScreenHeight() - 30,
                    33);
            painter.drawSoftKeys("\u662f", "\u5426");

            // The answer is read after drawing, and the frame is still finished before the prompt
            // loop exits.
            if (GameCanvas.isConfirmPressed()) {
                GameUtils.soundEnabled = true;
                asking = false;
            } else if (GameCanvas.isBackPressed()) {
                GameUtils.soundEnabled = false;
                asking = false;
            }
            endFrame();
        } while (true);

        intro.playIntro();
        do {

            // Stopping is checked only between states, so a running menu or scene finishes first;
            // then the display is cleared and the MIDlet reports itself destroyed.
            if (!running) {
                UrlLauncher.getDisplay().setCurrent(null);
                UrlLauncher.getMidlet().notifyDestroyed();
                return;
            }

            switch (state) {
                // Any other state does nothing and the loop checks again straight away.
                default:
                    break;
                case 0:
                    MainMenu.runMainMenu();
                    break;

                case 1:
                    // Needs currentScene set; selectScene sets it for ids 3, 4 and 5.
                    Scene scene = currentScene;
                    scene.enter();
                    scene.start();

                    do {
                        // Runs while the scene's state stays 1; the scene itself or the pause menu
                        // changes it to end the scene.
                        if (scene.state != 1) {
                            break;
                        }
                        PaintContext painter = beginFrame();
                        scene.tick();
                        scene.paint(painter);
                        endFrame();
                        // Only the most recently pushed event is taken each frame, after the frame
                        // is shown, and older ones wait; its first element is an Integer, where 0
                        // passes the scene's parameter to the main menu and 1 opens the pause
                        // menu, whose true result ends the scene with state 0.
                        if (scene.stack.size() != 0) {

                            Object[] event = (Object[]) scene.stack.removeAt(scene.stack.size() - 1);
                            switch (((Integer) event[0]).intValue()) {
                                default:
                                    break;

                                case 0:
                                    MainMenu.handleSceneEvent(scene.parameter);
                                    break;

                                case 1:
                                    if (MainMenu.runPauseMenu(scene)) {
                                        scene.state = 0;
                                    }
                                    break;
                            }
                        }
                    } while (true);

                    // State 2 plays sprite sequence 1 once at the scene centre plus 6 pixels, then
                    // fades until animateFade reports done; other end states skip both.
                    if (scene.state == 2) {
                        scene.sprite.setSequence(1, true);
                        scene.sprite.setPosition(
                                scene.toScreenX(scene.width / 2) + 6,
                                scene.toScreenY(scene.height / 2) + 6);
                        scene.setState(5);
                        boolean playing = true;
                        do {
                            if (!playing) {
                                break;
                            }
                            PaintContext painter = beginFrame();
                            scene.paint(painter);
                            scene.sprite.paint(painter);
                            // nextFrame returning true ends this loop after the frame is still
                            // shown.
                            if (scene.sprite.nextFrame()) {
                                playing = false;
                            }
                            endFrame();
                        } while (true);

                        scene.setState(5);
                        playing = true;
                        do {
                            if (!playing) {
                                break;
                            }
                            PaintContext painter = beginFrame();
                            scene.paint(painter);
                            if (painter.animateFade(true, 0, 10)) {
                                playing = false;
                            }
                            endFrame();
                        } while (true);
                    }

                    // After leaving the scene, image group 0 and the images of the scene's
                    // animations are released and the scene is cleared, so selectScene must run
                    // again before the next state 1.
                    state = 0;
                    ImageManager.getInstance().releaseGroup(0);
                    scene.sprites[0].getAnimation().releaseSprites();
                    scene.overlay.getAnimation().releaseSprites();
                    scene.sprite.getAnimation().releaseSprites();
                    currentScene = null;
                    break;
            }
        } while (true);
    }

    /**
     * Takes effect at the next state check in run, not in the middle of a scene.
     */
    public static void stopLoop() {
        running = false;
    }

    public static void resetState() {
        state = 0;
    }

    public static PaintContext beginFrame() {
        // The start time is taken before input polling, so polling and drawing count towards the
        // frame budget.
        frameBeginTime = System.currentTimeMillis();
        GameCanvas.beginFrameInput();
        return GameCanvas.getPainter();
    }

    public static void endFrame() {
        GameCanvas.endFrameInput();
        GameCanvas.repaintNow();
        ImageManager manager = ImageManager.getInstance();

        // Each frame counts down every nonzero cache age; at zero the slot is appended to the
        // free-slot ring and its image's slotIndex becomes 0xfffff000 | ring position, a negative
        // value meaning queued but still cached, while an age of 0 never expires.
        for (short i = 0; i < manager.cacheCount; i++) {
            if (manager.cacheAge[i] != 0) {
                manager.cacheAge[i]--;
                if (manager.cacheAge[i] == 0) {
                    manager.slotIndex[manager.cacheKeys[i]] = (short) (manager.freeTail | 0xfffff000);
                    manager.freeSlots[manager.freeTail++] = i;
                    manager.freeTail %= manager.cacheSize;
                }
            }
        }

        frameCount++;
        if (GameCanvas.isPausable()) {
            // While the pause screen is shown this thread sleeps in 100 ms steps, so no frames or
            // game time pass.
            while (GameCanvas.isPauseMenuShown()) {
                GameUtils.sleep(100L);
            }
        }

        long elapsed = System.currentTimeMillis() - frameBeginTime;
        // Yields until fpsInterval has passed since beginFrame: a frame that took 30 ms waits
        // about 40 ms more, and one that took 70 ms or longer does not wait.
        if (elapsed < fpsInterval) {
            long frameEnd = (fpsInterval - elapsed) + System.currentTimeMillis();
            do {
                if (frameEnd <= System.currentTimeMillis()) {
                    break;
                }
                GameUtils.yieldThread();
            } while (true);
        }
    }

    public static IntroScreen getIntroScreen() {
        if (introScreen == null) {
            introScreen = new IntroScreen();
        }
        return introScreen;
    }

    /**
     * Ids 3 and 4 differ only in the flag given to Scene, and 5 builds a RollingScene.
     */
    public static void selectScene(int id) {
        switch (id) {
            default:
                break;

            case 3:
                currentScene = new Scene(false);
                break;

            case 4:
                currentScene = new Scene(true);
                break;

            case 5:
                currentScene = new RollingScene();
                break;
        }
        // Every call sets state 1, even for an unknown id that leaves the scene unchanged.
        state = 1;
    }
}
