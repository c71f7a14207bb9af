package unnamed;

/**
 * 游戏的主循环
 */
public final class GameLoop
implements Runnable
{

    //当前帧计数器，含义未知
    private static int frameCount =  0;
    //标志游戏主循环是否正在运行
    private static boolean running = true;

    //当前状态，即当前需要执行的任务编号
    private static int state = 0;
    //每帧间隔的毫秒数
    private static int fpsInterval;
    //标识当前帧开始运行的时间戳
    private static long frameBeginTime = 0L;
    private static IntroScreen mainScreen;
    private static Scene GUI;

    /**
     * 本类的构造函数
     */
    public GameLoop(int i) {
        fpsInterval = 70;
    }

    /**
     * 覆盖自Java接口Runnable的run()方法
     * 实现类GameLoop的主要循环，包括刷新画面和监听键盘按键
     */
    public final void run() {
        // Waits until the first paint has created the painter, because beginFrame returns that
        // painter and drawing starts right after.
        GameCanvas.waitForPainter();
        IntroScreen xinputloader = getLoader();
        Resource xsprite = Resource.load("/gameLogo.png");
        boolean x = true;
        // Music prompt: repeats frames until the confirm or back soft key is pressed, and stores
        // the answer in GameUtils.soundEnabled.
        do {
            if (!x) {
                break;
            }

            PaintContext xpaintcontext = beginFrame();
            xpaintcontext.clearScreen(0);
            xpaintcontext.drawSpriteAt(
                    xsprite,
                    GameCanvas.getScreenWidth() >> 1,
                    GameCanvas.getScreenHeight() - 50 >> 1,
                    3);
            xpaintcontext.setColor(0xffffff);
            xpaintcontext.drawString(
                    "\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f",
                    GameCanvas.getScreenWidth() >> 1,
                    GameCanvas.getScreenHeight() - 30,
                    33);
            xpaintcontext.drawSoftKeys("\u662f", "\u5426");

            if (GameCanvas.isConfirmPressed()) {
                GameUtils.soundEnabled = true;
                x = false;
            } else if (GameCanvas.isBackPressed()) {
                GameUtils.soundEnabled = false;
                x = false;
            }
            endFrame();
        } while (true);

        xinputloader.playIntro();
        getLoader();
        do {

            // stopLoop clears running; the loop then clears the display and calls notifyDestroyed
            // on the MIDlet from this thread.
            if (!running) {
                UrlLauncher.getDisplay().setCurrent(null);
                UrlLauncher.getMidlet().notifyDestroyed();
                return;
            }

            switch (state) {
                default:
                    break;
                case 0:
                    MainMenu.runMainMenu();
                    break;

                case 1:
                    Scene xsprite1 = GUI;
                    xsprite1.enter();
                    xsprite1.start();

                    // Runs frames while the scene state stays 1; any other state ends play and
                    // goes on to the closing sequence and cleanup.
                    do {
                        if (xsprite1.state != 1) {
                            break;
                        }
                        PaintContext xinputappscreen1 = beginFrame();
                        xsprite1.tick();
                        xsprite1.paint(xinputappscreen1);
                        endFrame();
                        Scene xxinputappscreen = xsprite1;
                        // Takes at most one queued event per frame, always the last one pushed;
                        // element 0 of the array selects the handler.
                        boolean flag1 = xxinputappscreen.stack.size() == 0;
                        if (!flag1) {

                            int index = xxinputappscreen.stack.size();
                            Object obj = xxinputappscreen.stack.get(xxinputappscreen.stack.size() - 1);
                            xxinputappscreen.stack.removeAt(index - 1);
                            Object aobj[] = (Object[]) obj;
                            Scene sceneobj = xxinputappscreen;
                            switch ((Integer) aobj[0]) {
                                default:
                                    break;

                                case 0:
                                    MainMenu.handleSceneEvent(sceneobj.parameter);
                                    break;

                                case 1:
                                    // A true result from the pause menu sets the scene state to 0,
                                    // which ends the play loop.
                                    boolean flag = MainMenu.runPauseMenu(sceneobj);
                                    if (flag) {
                                        sceneobj.state = 0;
                                    }
                                    break;
                            }
                        }
                    } while (true);

                    // Only state 2 plays the closing sprite animation and then a 10-frame screen
                    // animation before cleanup.
                    if (xsprite1.state == 2) {
                        xsprite1.sprite.setSequence(1, true);
                        xsprite1.sprite.setPosition(
                                xsprite1.toScreenX(xsprite1.width / 2) + 6,
                                xsprite1.toScreenY(xsprite1.height / 2) + 6);
                        xsprite1.setState(5);
                        boolean flag2 = true;
                        do {
                            if (!flag2) {
                                break;
                            }
                            PaintContext xinputappscreen2 = beginFrame();
                            xsprite1.paint(xinputappscreen2);
                            ((Scene) xsprite1).sprite.paint(xinputappscreen2);
                            if (((Scene) xsprite1).sprite.nextFrame()) {
                                flag2 = false;
                            }
                            endFrame();
                        } while (true);

                        ((Scene) xsprite1).setState(5);
                        flag2 = true;
                        do {
                            if (!flag2) {
                                break;
                            }
                            PaintContext xinputappscreen3 = beginFrame();
                            xsprite1.paint(xinputappscreen3);
                            if (xinputappscreen3.animateFrames(true, 0, 10)) {
                                flag2 = false;
                            }
                            endFrame();
                        } while (true);
                    }

                    // After leaving the scene, image group 0 and the scene's tile maps are
                    // released and GUI is cleared, so selectScene must run again before the next
                    // state 1.
                    state = 0;
                    Scene xinputappscreen1 = GUI;
                    ImageManager.getInstance().releaseGroup(0);
                    xinputappscreen1.sprites[0].getTileMap().registerSprites();
                    xinputappscreen1.overlay.getTileMap().registerSprites();
                    xinputappscreen1.sprite.getTileMap().registerSprites();
                    GUI = null;
                    break;
            }
        } while (true);
    }

    public static void stopLoop() {
        running = false;
    }

    public static void resetState() {
        state = 0;
    }

    public static PaintContext beginFrame() {
        frameBeginTime = System.currentTimeMillis();
        // Input is sampled at the start of each frame so key checks during the frame see the same
        // masks.
        GameCanvas.beginFrameInput();
        return GameCanvas.getPainter();
    }

    public static void endFrame() {
        GameCanvas.endFrameInput();
        GameCanvas.repaintNow();
        ImageManager xsprite = ImageManager.getInstance();

        // Each frame lowers the age of cache entries with a nonzero age; an entry that reaches 0
        // is pushed onto the freeSlots ring, and its image's slotIndex gets 0xF000 OR the ring
        // position to mark it as freed but not yet overwritten.
        for (short i = 0; i < xsprite.cacheCount; i++) {
            if (xsprite.cacheAge[i] != 0) {
                xsprite.cacheAge[i]--;
                if (xsprite.cacheAge[i] == 0) {
                    xsprite.slotIndex[xsprite.cacheKeys[i]] = (short) (xsprite.freeTail | 0xfffff000);
                    xsprite.freeSlots[xsprite.freeTail++] = i;
                    xsprite.freeTail %= xsprite.cacheSize;
                }
            }
        }

        frameCount++;
        if (GameCanvas.isPausable()) {
            // While the pause screen shows, this thread sleeps in 100 ms steps so the game does
            // not advance.
            while (GameCanvas.isPauseMenuShown()) {
                GameUtils.sleep(100L);
            }
        }

        // Frame pacing: with a 70 ms interval and 20 ms of work, it yields for the remaining 50
        // ms. A frame that runs longer does not wait.
        long l = fpsInterval;
        long l1 = System.currentTimeMillis() - frameBeginTime;
        if (l1 < l) {
            long l2 = (l - l1) + System.currentTimeMillis();
            do {
                if (l2 <= System.currentTimeMillis()) {
                    break;
                }
                GameUtils.yieldThread();
            } while (true);
        }
    }

    public static IntroScreen getLoader() {
        if (mainScreen == null) {
            mainScreen = new IntroScreen();
        }
        // IntroScreen is created lazily and kept, so later calls return the same instance.
        return mainScreen;
    }

    public static void selectScene(int i) {
        switch (i) {
            default:
                break;

            case 3:
                GUI = new Scene(false);
                break;

            case 4:
                GUI = new Scene(true);
                break;

            case 5:
                GUI = new RollingScene();
                break;
        }
        // Every call sets state 1, even for an unknown id that leaves GUI unchanged.
        state = 1;
    }
}
