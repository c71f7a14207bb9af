/*
 * Runs the game's front-end screens, each as a blocking loop between GameLoop.beginFrame and
 * endFrame that draws, polls GameCanvas input and returns once the player leaves: the main menu
 * with its animated block logo, scrolling help pages, yes/no dialogs, a full-screen image viewer,
 * the in-game pause menu and a score shop. runMainMenu fills the static logoMap and cellMarks
 * before its loops and clears them afterwards, so drawMenuFrame and isInsideMap work only while it
 * runs. Panels and buttons share corner images that are loaded on first use and kept in static
 * fields. Music state lives in GameUtils.soundEnabled, which toggleMusic flips only after the
 * player confirms.
 */
package unnamed;

public final class MainMenu {
    /**
     * Only the length of this array is read: drawMenuFrame uses it as the frame count of the label
     * strip, one frame per menu id.
     */
    private static String[] menuItems = {"游戏帮助", "游戏关于", "音乐设置", "经典模式",
        "马拉松模式", "创意模式", "更多游戏", "退出游戏"};
    /**
     * First anti-diagonal of the logo highlight sweep. A value at or above rows plus columns (42
     * for the 4x38 logo) means no sweep is running; the large start value keeps the logo idle
     * until idleTimer runs out and resets this to 0.
     */
    private static int waveX = 32767;
    /**
     * Animated frames to wait between sweeps. The post-decrement test fires only after the old
     * value has gone below zero, so from 50 the pause lasts 52 frames.
     */
    private static int idleTimer = 50;
    private static int[] shadowColors = {0, 5921370};
    /**
     * Colour set that runPauseMenu passes to drawOutlinedString for a panel title.
     */
    private static int[] highlightColors = {16711680, 5921370};
    /**
     * Four colours per drawButton call, in order: outer frame, inner frame, upper fill band, lower
     * fill band. This set is for the highlighted row.
     */
    private static int[] selectedColors = {12340737, 16757535, 15832585, 13395974};
    private static int[] unselectedColors = {7361082, 8810056, 8152908, 6968381};
    /**
     * Corner images are loaded lazily, image 1 by drawPanelFrame and images 2 and 3 by drawButton.
     * They use group -1, not the group 99 that the main menu frees on exit.
     */
    private static Resource cornerImage1;
    private static Resource cornerImage2;
    private static Resource cornerImage3;

    /**
     * Works in three phases: a fade-in with frozen animation, the interactive loop, and a fade-out
     * that runs only when a game mode was chosen. It then releases group-99 images and the actors
     * and clears the logo arrays. The value returned is an index into menuIds, not a menu id.
     */
    public static int runMainMenu() {
        // Index 1 starts the cursor on id 4, the second entry of menuIds.
        int selected = 1;
        if (GameUtils.soundEnabled) {
            GameUtils.playDefault(0, true);
        }
        // Display order of the entries. Each value is both the case chosen in the confirm switch
        // and the label frame drawn, so index 0 shows and triggers id 3.
        int[] menuIds = new int[]{3, 4, 5, 0, 1, 2, 6, 7};
        Resource[] covers = new Resource[]{
            ImageManager.getInstance().loadImage("/cover_01.png", 99),
            ImageManager.getInstance().loadImage("/cover_02.png", 99),
            ImageManager.getInstance().loadImage("/cover_03.png", 99)};
        Resource blockSprite = ImageManager.getInstance().loadImage("/c_01.png", 99);
        Resource labelSprite = ImageManager.getInstance().loadImage("/c_16.png", 99);
        SpriteAnimation spriteA = new SpriteAnimation("c_15").reload();
        SpriteAnimation spriteB = new SpriteAnimation("c_13").reload();
        SpriteAnimation spriteC = new SpriteAnimation("c_07").reload();
        // Default layout. Only widths of exactly 320 or 360 replace it; any other width keeps
        // these positions.
        int logoY = 242;
        int menuY = 176;
        // The last actor must stay the one on spriteC, because changing the selection restarts the
        // sequence of actors[actors.length - 1].
        AnimatedSprite[] actors = {
            new AnimatedSprite(spriteA, 1, 89, 208, 0),
            new AnimatedSprite(spriteA, 1, 103, 239, 0),
            new AnimatedSprite(spriteA, 0, 211, 115, 0),
            new AnimatedSprite(spriteB, 0, GameCanvas.getScreenWidth() / 2, 124, 0),
            new AnimatedSprite(spriteB, 1, GameCanvas.getScreenWidth() / 2, 228, 0),
            new AnimatedSprite(spriteC, 0, 169, 173, 8)};
        if (GameCanvas.getScreenWidth() == 320) {
            logoY = 162;
            menuY = 146;
            actors = new AnimatedSprite[]{
                new AnimatedSprite(spriteA, 1, 142, 139, 0),
                new AnimatedSprite(spriteA, 1, 153, 218, 0),
                new AnimatedSprite(spriteA, 0, 281, 60, 0),
                new AnimatedSprite(spriteB, 0, GameCanvas.getScreenWidth() / 2, 93, 0),
                new AnimatedSprite(spriteB, 1, GameCanvas.getScreenWidth() / 2, 198, 0),
                new AnimatedSprite(spriteC, 0, 210, 143, 8)};
        } else if (GameCanvas.getScreenWidth() == 360) {
            logoY = 269;
            menuY = 215;
            actors = new AnimatedSprite[]{
                new AnimatedSprite(spriteA, 1, 133, 189, 0),
                new AnimatedSprite(spriteA, 1, 144, 200, 0),
                new AnimatedSprite(spriteA, 0, 330, 70, 0),
                new AnimatedSprite(spriteB, 0, GameCanvas.getScreenWidth() / 2, 160, 0),
                new AnimatedSprite(spriteB, 1, GameCanvas.getScreenWidth() / 2, 266, 0),
                new AnimatedSprite(spriteC, 0, 231, 212, 8)};
        }
        // Logo grid of 4 rows by 38 columns. 0 is an empty cell; values 1 to 7 choose column
        // value-1 of the 7-column block sheet.
        logoMap = new int[][]{
            {7, 7, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 7, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {7, 0, 0, 0, 3, 0, 2, 0, 5, 0, 0, 0, 4, 0, 6, 6, 0, 0, 6, 7, 0, 0, 0, 3, 0, 2, 0, 5, 0, 0, 0, 4, 0, 6, 6, 0, 0, 6},
            {7, 0, 4, 3, 3, 1, 2, 2, 5, 6, 6, 6, 4, 5, 6, 0, 3, 1, 0, 7, 0, 4, 3, 3, 1, 2, 2, 5, 6, 6, 6, 4, 5, 6, 0, 3, 1, 0},
            {4, 4, 4, 3, 1, 1, 1, 2, 5, 6, 6, 6, 4, 4, 5, 2, 2, 3, 1, 4, 4, 4, 3, 1, 1, 1, 2, 5, 6, 6, 6, 4, 4, 5, 2, 2, 3, 1}};
        // Per-cell highlight row for the block sheet, with the same shape as logoMap.
        // drawMenuFrame writes 2, 3 or 4 during a sweep and puts each cell back to 0 after drawing
        // it.
        cellMarks = new int[logoMap.length][logoMap[0].length];
        // Reset on every entry, so each visit starts idle and not in the middle of an earlier
        // sweep.
        waveX = 32767;
        idleTimer = 50;
        int animating = 1;
        // Fade-in: the frame is drawn without animation until animateFade reports it is done.
        while (animating != 0) {
            PaintContext canvas = GameLoop.beginFrame();
            // With animate false the actors do not advance and no sweep runs. The cursor is drawn
            // at index 1 while the screen fades in.
            drawMenuFrame(canvas, menuIds, 1, covers, blockSprite, actors, labelSprite, false, -5, logoY, menuY, 31);
            if (canvas.animateFade(false, 0, 10)) {
                animating = 0;
            }
            GameLoop.endFrame();
        }
        int menuRunning = 1;
        boolean startGame = false;
        while (menuRunning != 0) {
            PaintContext canvas = GameLoop.beginFrame();
            drawMenuFrame(canvas, menuIds, selected, covers, blockSprite, actors, labelSprite, true, -5, logoY, menuY, 31);
            if (GameCanvas.isConfirmPressed()) {
                // Dispatch is on the menu id at the cursor, not on the cursor index.
                switch (menuIds[selected]) {
                    case 0:
                        showHelp("游戏帮助", "游戏介绍：|风靡世界的俄罗斯方块在手机上完美重现，除了传统的经典模式外还增加了马拉松模式和创意模式，色彩鲜艳可爱，趣味无穷。|模式介绍：|经典模式：最经典的俄罗斯方块，从1级到10级步步增加难度，让你能够重温经典，回忆起童年的故事。|马拉松模式：没有时间限制的模式，你只要控制方块下落和消除，就会永远无止境的前进，最高等级更是可以达到15级，挑战极限的速度！|创意模式：在控制方块下落的同时，整个游戏屏幕还会向一个方向移动，小心一失足成千古恨。|按键介绍：|【4】【6】键左右移动|【5】键旋转方块|【8】键加速下落|马拉松和创意模式【2】键直接下落|【左软键】呼出游戏商城，查看道具消耗分数|【右软键】呼出游戏菜单");
                        break;

                    case 1:
                        showHelp("游戏关于", "示例游戏工作室|客服电话：000-00000000|客服邮箱：service@support.example");
                        break;

                    case 2:
                        toggleMusic();
                        break;

                    case 3:
                    case 4:
                    case 5:
                        // Ids 3, 4 and 5 go straight to selectScene. Setting startGame makes the
                        // fade-out loop below run.
                        GameLoop.selectScene(menuIds[selected]);
                        menuRunning = 0;
                        startGame = true;
                        break;

                    case 7:
                        // Only a confirmed exit stops the loop. startGame stays false, so the menu
                        // closes with no fade-out.
                        if (IntroScreen.confirmExit(true)) {
                            GameLoop.stopLoop();
                            menuRunning = 0;
                        }
                        break;

                    // Among the ids in menuIds, only 6 reaches this branch. Any other id would
                    // leave opened false and keep the menu running.
                    default:
                        boolean opened = false;
                        switch (menuIds[selected]) {
                            case 6:
                                // Pausing is switched off only while the link is being opened and
                                // then turned back on.
                                GameCanvas.setPausable(false);
                                {
                                    opened = UrlLauncher.openUrl("http://go.vendor.example/gcomm1/portal/spchannel.do?url=http://games.vendor.example/wap/s.do?j=3channel", false);
                                }
                                GameCanvas.setPausable(true);
                                break;
                        }
                        // leave the menu if the link was handed off to the platform
                        menuRunning = !opened ? 1 : 0;
                        break;
                }
            } else if (GameCanvas.isKeyPressed(1)) {
                // Up moves to the previous entry, and the wrap takes index 0 around to the last
                // index, 7.
                --selected;
                selected = GameUtils.wrap(selected, 0, menuIds.length - 1);
                // Restarts sequence 0 of the spriteC actor on every cursor move.
                actors[actors.length - 1].setSequence(0, true);
            } else if (GameCanvas.isKeyPressed(2)) {
                ++selected;
                selected = GameUtils.wrap(selected, 0, menuIds.length - 1);
                actors[actors.length - 1].setSequence(0, true);
            }
            GameLoop.endFrame();
        }
        int fadingOut = 1;
        // Runs only after a game mode was chosen; the exit path skips it.
        while (fadingOut != 0 && startGame) {
            PaintContext canvas = GameLoop.beginFrame();
            drawMenuFrame(canvas, menuIds, selected, covers, blockSprite, actors, labelSprite, false, -5, logoY, menuY, 31);
            if (canvas.animateFade(true, 0, 10)) {
                fadingOut = 0;
            }
            GameLoop.endFrame();
        }
        // Frees the cover, block and label images loaded under group 99 above.
        ImageManager.getInstance().releaseGroup(99);
        for (int i = 0; i < actors.length; i++) {
            actors[i].release();
        }
        cellMarks = null;
        logoMap = null;
        // Scene choice has already been made through selectScene, so a caller gets only the last
        // cursor index here.
        return selected;
    }

    /**
     * Draws in a fixed order: covers stacked from the top, the logo, the sweep update, the actors,
     * then three menu labels. The sweep writes its marks after the logo has been drawn, so they
     * appear on the next frame.
     */
    private static void drawMenuFrame(PaintContext canvas, int[] menuIds, int selected, Resource[] covers, Resource blockSprite, AnimatedSprite[] actors, Resource labelSprite, boolean animate, int x, int y, int menuY, int ySpacing) {
        int yPos = 0;
        for (int i = 0; i < covers.length; i++) {
            canvas.drawSpriteAt(covers[i], 0, yPos, 0);
            // Each cover is placed directly below the one before it, by adding its height.
            yPos += covers[i].getHeight();
        }
        int cellX;
        int cellY = y;
        // Cells are 13 pixels square, with the top-left cell at (x, y); runMainMenu passes -5 for
        // x.
        for (int row = 0; row < logoMap.length; row++) {
            cellX = x;
            for (int col = 0; col < logoMap[row].length; col++) {
                int cell = logoMap[row][col];
                if (cell != 0) {
                    // cellMarks chooses the row of the block sheet, so the same cell value gets a
                    // different look while the sweep covers it.
                    canvas.drawSpriteFrame(blockSprite, 7, 5, cell - 1, cellMarks[row][col], false, false, cellX, cellY, 0);
                    // A mark lasts one frame unless the sweep writes it again.
                    cellMarks[row][col] = 0;
                }
                cellX += 13;
            }
            cellY += 13;
        }
        if (animate) {
            // sweep a highlight diagonally across the block logo, then pause before repeating
            if (waveX < logoMap.length + logoMap[0].length) {
                // Moves the sweep 4 anti-diagonals per frame, then walks one step per row down and
                // to the left. For each column diag, the cell at row step gets 3, the one above
                // gets 2 and the one below gets 4. For example, waveX 4 becomes 8: step 0 marks
                // (0,8)=3 and (1,8)=4, then step 1 marks (0,7)=2, (1,7)=3 and (2,7)=4.
                int diag = waveX += 4;
                int step = 0;
                do {
                    if (isInsideMap(diag, step - 1)) {
                        cellMarks[step - 1][diag] = 2;
                    }
                    if (isInsideMap(diag, step)) {
                        cellMarks[step][diag] = 3;
                    }
                    if (isInsideMap(diag, step + 1)) {
                        cellMarks[step + 1][diag] = 4;
                    }
                    step++;
                    diag--;
                } while (step <= logoMap[0].length && diag >= -1);
            } else if (idleTimer-- < 0) {
                waveX = 0;
                idleTimer = 50;
            }
        }
        for (int i = 0; i < actors.length; i++) {
            actors[i].paint(canvas);
            if (animate) {
                // Actors move on only in animated frames, so they hold still during the fades.
                actors[i].nextFrame();
            }
        }
        int centerX = GameCanvas.getScreenWidth() >> 1;
        for (int d = -1; d <= 1; d++) {
            // Shows the previous, the current and the next entry, wrapped around the ends. Each
            // one is a frame of labelSprite picked by its menu id, so the menu ids must stay below
            // menuItems.length.
            int menuId = menuIds[GameUtils.wrap(selected + d, 0, menuIds.length - 1)];
            // The previous, current and next labels are drawn at menuY - ySpacing, menuY and menuY
            // + ySpacing, so the current one is always in the middle.
            canvas.drawSpriteFrame(labelSprite, 1, menuItems.length, 0, menuId, false, false, centerX, menuY + d * ySpacing, 3);
        }
    }

    /**
     * Takes the column first and the row second, the reverse of the cellMarks[row][col] index
     * order.
     */
    private static boolean isInsideMap(int x, int y) {
        return x >= 0 && y >= 0 && y <= logoMap.length - 1 && x <= logoMap[0].length - 1;
    }

    private static int[][] logoMap;
    private static int[][] cellMarks;

    /**
     * Asks about the opposite of the current state. Only a yes answer changes soundEnabled and
     * starts or stops the music.
     */
    private static void toggleMusic() {
        if (GameUtils.soundEnabled) {
            if (askYesNo("是否关闭音乐")) {
                GameUtils.soundEnabled = false;
                GameUtils.stop();
            }
        } else if (askYesNo("是否开启音乐")) {
            GameUtils.soundEnabled = true;
            GameUtils.playDefault(0, true);
        }
    }

    /**
     * Shows a scrolling text page under a 25-pixel title bar, with the body split at '|' and
     * wrapped 26 pixels narrower than the screen. Back closes it.
     */
    private static void showHelp(String title, String body) {
        int screenWidth = GameCanvas.getScreenWidth();
        int clipWidth = GameCanvas.getScreenWidth();
        // Used as the clip height that starts at y=25, leaving room below the list for the
        // soft-key bar.
        int listBottom = GameCanvas.getScreenHeight() - 25 - 30;
        String[] lines = GameUtils.wrapText(body, '|', GameCanvas.getScreenWidth() - 26);
        String buildInfo = "项目号：P1|版本：1.0.0|机型：Nokia/N73|渠道：boxcost|付费：boxcost|时间：2011.08.26 09:23:27|ProGuard：true|KZip：false|SendMsg：true|Debug：false|SVN版本：187|SVN-URL：https://svn.example/svn/P1/trunk/P1|SVN-Date：11-4-14 下午1:56|PngEnc：false|Title：true|Lib：project_libraries/none.jar|Lang：CN|JavaConf：CLDC/1.1|Screen：240x320|ResPath：240|Icon：52x52|phoneId：15";
        String[] buildInfoLines = GameUtils.wrapText(buildInfo, '|', GameCanvas.getScreenWidth() - 26);
        int lineHeight = BitmapFont.getInstance().getHeight() + 12;
        int scrollY = 25;
        int running = 1;
        // entering this key sequence replaces the text with the build info
        int[] keys = {1, 1, 2, 2, 8, 4, 8, 4};
        int keyIndex = 0;
        int repeatCount = 0;
        while (running != 0) {
            PaintContext canvas = GameLoop.beginFrame();
            // Up scrolls 10 pixels per held frame and is capped so the first line sits at y=25.
            if (GameCanvas.isKeyHeld(1)) {
                if (scrollY + 10 < 25) {
                    scrollY += 10;
                } else {
                    scrollY = 25;
                }
            } else if (GameCanvas.isKeyHeld(2) && lines.length > 5) {
                // Down is limited so the last five lines stay visible: minY = 25 -
                // lineHeight*(lines-5). For example, with lineHeight 24 and 10 lines, minY is -95.
                // Pages of five lines or fewer never scroll.
                int minY = -lineHeight * lines.length + 25 + lineHeight * 5;
                if (scrollY - 10 > minY) {
                    scrollY -= 10;
                } else {
                    scrollY = minY;
                }
            }
            if (GameCanvas.isBackPressed()) {
                running = 0;
            }
            // A press of the expected key moves one step through the sequence. Wrong keys do not
            // reset it; instead, more than ten frames in a row without the expected key put the
            // match back at the start. On a full match, the new text stays until the page closes.
            if (GameCanvas.isKeyPressed(keys[keyIndex])) {
                keyIndex++;
                repeatCount = 0;
                if (keyIndex > keys.length - 1) {
                    keyIndex = 0;
                    scrollY = 25;
                    lines = buildInfoLines;
                }
            } else if (repeatCount++ > 10) {
                keyIndex = 0;
                repeatCount = 0;
            }
            drawPanelFrame(canvas, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
            canvas.setColor(6039817);
            canvas.drawStringCentered(title, 0, 0, screenWidth, 25);
            canvas.setColor(6039817);
            int[] savedClip = canvas.clipRectSaving(0, 25, clipWidth, listBottom);
            for (int i = 0; i < lines.length; i++) {
                int y = scrollY + i * lineHeight;
                // Skips lines that are entirely off screen; the clip rectangle trims any partial
                // overlap with the title or soft-key bars.
                if (y > 0 && y < GameCanvas.getScreenHeight()) {
                    canvas.drawString(lines[i], 13, y, 20);
                }
            }
            canvas.restoreClip(savedClip);
            canvas.setColor(6039817);
            canvas.drawSoftKeys(null, "返回");
            GameLoop.endFrame();
        }
    }

    private static boolean askYesNo(String text) {
        return showDialog(text, "是", "否");
    }

    /**
     * The box of askYesNo with the given soft key captions; a null caption is not drawn, but its
     * key still answers.
     */
    private static boolean showDialog(String text, String yesCaption, String noCaption) {
        // Wraps to 155 pixels to fit inside the fixed 165-pixel box, leaving 5 pixels of margin on
        // each side.
        String[] lines = GameUtils.wrapText(text, '|', 155);
        int done = 0;
        boolean answer = false;
        while (done == 0) {
            PaintContext canvas = GameLoop.beginFrame();
            int w = 165;
            int lineHeight = BitmapFont.getInstance().getHeight() + 4;
            // Height is the text plus 56 pixels for margins and soft keys. For example, 2 lines
            // with lineHeight 16 give 88, centred on screen.
            int h = lines.length * lineHeight + 36 + 20;
            int px = GameCanvas.getScreenWidth() - w >> 1;
            int py = GameCanvas.getScreenHeight() - h >> 1;
            int textY = py + 18;
            int textX = px + 5;
            drawPanelFrame(canvas, px, py, w, h);
            canvas.setColor(6039817);
            boolean singleLine = lines.length == 1;
            for (int i = 0; i < lines.length; i++) {
                if (!singleLine) {
                    canvas.drawString(lines[i], textX, textY + i * lineHeight, 20);
                } else {
                    // A single line is centred on the box middle (px + 82); longer text is
                    // left-aligned at px + 5.
                    canvas.drawString(lines[i], px + 82, textY + i * lineHeight, 17);
                }
            }
            canvas.drawSoftKeysAt(yesCaption, noCaption, px, py, w, h, 8);
            // Touch targets are 30-pixel squares at the bottom-left (yes) and bottom-right (no),
            // shifted by the canvas translation. Yes wins if both match.
            boolean yesClicked = GameCanvas.pointerInRect(px + canvas.getTranslateX(), py + h - 30 + canvas.getTranslateY(), 30, 30);
            boolean noClicked = !yesClicked && GameCanvas.pointerInRect(px + w - 30 + canvas.getTranslateX(), py + h - 30 + canvas.getTranslateY(), 30, 30);
            if (GameCanvas.isConfirmPressed() || yesClicked) {
                answer = true;
                done = 1;
            } else if (GameCanvas.isBackPressed() || noClicked) {
                answer = false;
                done = 1;
            }
            GameLoop.endFrame();
        }
        return answer;
    }

    public static void showFullImage(Resource image) {
        // A null image returns at once without entering a frame loop.
        if (image == null) {
            return;
        }
        int running = 1;
        while (running != 0) {
            PaintContext canvas = GameLoop.beginFrame();
            canvas.drawSpriteAt(image, 0, 0, 0);
            if (GameCanvas.isBackPressed()) {
                running = 0;
            }
            GameLoop.endFrame();
        }
    }

    /**
     * Twelve captions indexed by action id. The pause menu shows ids 3, 6, 11 and 7, and the shop
     * prompt uses id 10.
     */
    private static final String[] pauseLabels = {"吞食天地", "少女杀手", "剑神一笑", "回到游戏", "保存记录", "读取记录", "音乐设置", "退出游戏", "购买金钱", "超值礼包", "连升三级", "游戏帮助"};

    /**
     * Each frame redraws the paused scene, dims it, then draws the menu on top. Returns true only
     * after the player confirms quitting, which also resets GameLoop state; resume and back return
     * false.
     */
    public static boolean runPauseMenu(Scene scene) {
        boolean exitGame = false;
        int[] ids = {3, 6, 11, 7};
        String[] labels = new String[ids.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = pauseLabels[ids[i]];
        }

        if (shadeImage == null) {
            // Created once and reused on later pauses; tileFill repeats it over the frame to shade
            // the scene.
            shadeImage = Resource.create(32, 32, 0, 80);
        }
        int selectedIndex = 0;
        int active = 1;
        while (active != 0) {
            PaintContext canvas = GameLoop.beginFrame();
            scene.render(canvas);
            canvas.tileFill(shadeImage);

            int selectedHud = -1;
            int panelH = 0;
            int visibleRows = 0;
            int selectedRow = selectedIndex;

            int minWidth = 110;
            if (GameUtils.isNotBlank(null)) {
                int textWidth = canvas.getFont().stringWidth(null);
                if (textWidth > minWidth) {
                    minWidth = textWidth + 10 + 8;
                }
            }

            boolean hasTitle = false;
            if (GameUtils.isBlank(null)) {
                // Height is built as 5 at the top, 21 per non-blank label minus 1, then 5 at the
                // bottom. Four labels give 5 + 84 - 1 + 5 = 93.
                panelH += 5;
            } else {
                panelH += 36;
                panelH += 10;
                hasTitle = true;
            }
            if (labels != null) {
                for (int i = 0; i < labels.length; i++) {
                    if (!GameUtils.isBlank(labels[i])) {
                        panelH += 21;
                    }
                }
                panelH--;
            }
            panelH += 5;

            int panelX = GameCanvas.getScreenWidth() - minWidth >> 1;
            int panelY = GameCanvas.getScreenHeight() - panelH >> 1;
            // A panel taller than the screen is pinned to y = 1 instead of a negative offset.
            if (panelY < 0) {
                panelY = 1;
            }

            int titleX = panelX;
            int titleY = panelY + 5;
            int listX = panelX + 5;
            // Rows take the panel width less 5 pixels on each side, and each is 20 pixels high on
            // a 21-pixel pitch.
            int listW = minWidth - 10;
            int listY = hasTitle ? panelY + 5 + 31 : panelY + 5;

            drawPanelFrame(canvas, panelX, panelY, minWidth, panelH);

            if (!GameUtils.isBlank(null)) {
                canvas.drawOutlinedString(null, titleX, titleY, minWidth, 30, highlightColors);
            }
            if (labels != null) {
                for (int i = 0; i < labels.length; i++) {
                    if (!GameUtils.isBlank(labels[i])) {
                        if (i != selectedRow) {
                            drawButton(canvas, listX, listY + i * 21, listW, 20, unselectedColors, false, false);
                            if (i == selectedHud) {
                                canvas.drawStringCenteredWithColor(labels[i], listX, listY + i * 21, listW, 20, 65535);
                            } else {
                                canvas.drawStringCenteredWithColor(labels[i], listX, listY + i * 21, listW, 20, 16777215);
                            }
                        } else {
                            drawButton(canvas, listX, listY + i * 21, listW, 20, selectedColors, false, true);
                            if (i == selectedHud) {
                                canvas.drawStringCenteredWithColor(labels[i], listX, listY + i * 21, listW, 20, 65535);
                            } else {
                                canvas.drawStringCenteredWithColor(labels[i], listX, listY + i * 21, listW, 20, 16777215);
                            }
                        }
                    }
                }
            }
            // The cursor moves only inside this branch, wrapping at the ends. An empty label list
            // pins it to 0.
            if (GameCanvas.isKeyPressed(3)) {
                int count = labels.length;
                boolean resetTimer = true;
                int row = selectedIndex;
                if (count <= 0) {
                    row = 0;
                } else {
                    if (GameCanvas.isKeyPressed(1) || GameCanvas.isKeyTapped(1)) {
                        row--;
                    } else if (GameCanvas.isKeyPressed(2) || GameCanvas.isKeyTapped(2)) {
                        row++;
                    }
                    row = GameUtils.wrap(row, 0, count - 1);
                }
                selectedIndex = row;
            } else if (GameCanvas.isConfirmPressed()) {
                // Acts on the id at the cursor. Music and help return to this menu afterwards,
                // while resume, a confirmed quit or back close it.
                switch (ids[selectedIndex]) {
                    case 3:
                        active = 0;
                        break;
                    case 6:
                        toggleMusic();
                        break;
                    case 7:
                        if (askYesNo("是否退出游戏？")) {
                            GameLoop.resetState();
                            active = 0;
                            exitGame = true;
                        }
                        break;
                    case 11:
                        showHelp("游戏帮助", "游戏介绍：|风靡世界的俄罗斯方块在手机上完美重现，除了传统的经典模式外还增加了马拉松模式和创意模式，色彩鲜艳可爱，趣味无穷。|模式介绍：|经典模式：最经典的俄罗斯方块，从1级到10级步步增加难度，让你能够重温经典，回忆起童年的故事。|马拉松模式：没有时间限制的模式，你只要控制方块下落和消除，就会永远无止境的前进，最高等级更是可以达到15级，挑战极限的速度！|创意模式：在控制方块下落的同时，整个游戏屏幕还会向一个方向移动，小心一失足成千古恨。|按键介绍：|【4】【6】键左右移动|【5】键旋转方块|【8】键加速下落|马拉松和创意模式【2】键直接下落|【左软键】呼出游戏商城，查看道具消耗分数|【右软键】呼出游戏菜单");
                        break;
                    default:
                        break;
                }
            } else if (GameCanvas.isBackPressed()) {
                active = 0;
            }
            GameLoop.endFrame();
        }
        return exitGame;
    }

    private static Resource shadeImage;

    /** 商城中连升三级消耗的分数 */
    private static final int LEVEL_UP_COST = 1000;

    /**
     * 游戏商城，由游戏中的左软键呼出：出售连升三级，消耗分数。分数不足时提示并不做改变，
     * 选否或返回则回到游戏。
     */
    public static void handleSceneEvent(Scene scene) {
        // The '|' separators become line breaks in the dialog, so the prompt shows the item, its
        // cost and the current score on three lines.
        if (!askYesNo(pauseLabels[10] + "|消耗" + LEVEL_UP_COST + "分|当前" + scene.score + "分")) {
            return;
        }
        if (scene.score < LEVEL_UP_COST) {
            // With a null yes caption only the return key is labelled, but confirm also dismisses
            // the notice.
            showDialog("分数不足", null, "返回");
            return;
        }
        scene.score -= LEVEL_UP_COST;
        // The full cost is taken even when the cap reduces the gain. For example, score 1500 at
        // level 9 with maxLevel 10 ends at score 500, level 10.
        scene.level = Math.min(scene.level + 3, scene.maxLevel);
    }

    /**
     * Draws a thick outer frame, a rounded frame inset by one pixel, then corner decorations. The
     * corner image is loaded on the first call.
     */
    private static void drawPanelFrame(PaintContext canvas, int x, int y, int w, int h) {
        if (cornerImage1 == null) {
            cornerImage1 = ImageManager.getInstance().loadImage("/ui_corner1.png", -1);
        }
        canvas.drawRectFrame(x, y, w, h, 6, 13141339);
        canvas.drawRoundFrame(x + 1, y + 1, w - 2, h - 2, 2, 16767884);
        canvas.drawCornerSprites(cornerImage1, x, y, w, h);
    }

    /**
     * Draws at a fixed height of 20 pixels: two frames, an upper fill 10 pixels tall and a lower
     * fill 6 pixels tall starting 12 pixels down. highlight picks the corner image.
     */
    private static void drawButton(PaintContext canvas, int x, int y, int w, int h, int[] colors, boolean subheading, boolean highlight) {
        if (cornerImage2 == null) {
            cornerImage2 = ImageManager.getInstance().loadImage("/ui_corner2.png", -1);
            cornerImage3 = ImageManager.getInstance().loadImage("/ui_corner3.png", -1);
        }
        canvas.drawRectFrame(x, y, w, 20, 4, colors[0]);
        canvas.drawRectFrame(x + 1, y + 1, w - 2, 18, 3, colors[1]);
        canvas.fillRectWithColor(x + 2, y + 2, w - 3, 10, colors[2]);
        canvas.fillRectWithColor(x + 2, y + 10 + 2, w - 3, 6, colors[3]);
        if (highlight) {
            canvas.drawCornerSprites(cornerImage3, x, y, w, 20);
        } else {
            canvas.drawCornerSprites(cornerImage2, x, y, w, 20);
        }
    }
}
