/*
 * Runs one falling-block game on a 10x20 grid. start clears the grid and spawns the first piece.
 * tick runs once a frame: it queues shop or menu events in stack, moves and turns the piece only
 * where fits allows, and calls update when the fall timer runs out or a drop key asks for it.
 * update moves the piece down a row, or locks it, clears full rows, scores, raises the level and
 * spawns the next piece. render draws the grid, the panel and the sprites. Setting state to 2 ends
 * play, and tick then stops moving pieces.
 */
package unnamed;

/**
 * 游戏场景：经典、马拉松和创意模式共用的方块下落区域
 */
public class Scene {

    /** 区域的行数和列数 */
    private static final int ROW_COUNT = 20;
    private static final int COLUMN_COUNT = 10;

    /** 方块的边长，像素 */
    private static final int CELL = 12;

    /** 区域左上角在屏幕上的位置 */
    private static final int FIELD_X = 10;
    private static final int FIELD_Y = 30;

    /** 右侧信息栏的 x 坐标 */
    private static final int PANEL_X = FIELD_X + COLUMN_COUNT * CELL + 15;

    /**
     * 七种方块的四个方向，每个是 4x4 的位图，最高位是左上角，按行排列
     */
    private static final int[][] SHAPES = {
        {0x0F00, 0x2222, 0x00F0, 0x4444},
        {0x44C0, 0x8E00, 0x6440, 0x0E20},
        {0x4460, 0x0E80, 0xC440, 0x2E00},
        {0xCC00, 0xCC00, 0xCC00, 0xCC00},
        {0x06C0, 0x8C40, 0x6C00, 0x4620},
        {0x0E40, 0x4C40, 0x4E00, 0x4640},
        {0x0C60, 0x4C80, 0xC600, 0x2640}};

    /** 一次消除 0 到 4 行的得分，再乘以等级 */
    private static final int[] LINE_SCORES = {0, 40, 100, 300, 1200};

    /** 区域，rows[i][j] 为第 i 行第 j 列，0 为空，1 到 7 为方块的颜色 */
    int[][] rows = new int[ROW_COUNT][COLUMN_COUNT];

    /** 1 游戏中，2 游戏结束，0 从游戏菜单退出，5 播放结束动画 */
    int state;

    /** 区域的像素宽高 */
    int width = COLUMN_COUNT * CELL;
    /**
     * 20 rows of 12 pixels give 240; width gives 120.
     */
    int height = ROW_COUNT * CELL;

    /** 待 GameLoop 处理的事件，每个是 Object[]，[0] 为 0 呼出商城，1 呼出游戏菜单 */
    ObjectList stack = new ObjectList();

    /** 交给商城的参数，即场景本身，商城读写它的分数和等级 */
    Scene parameter = this;

    /** 游戏结束时播放其序列 1 的精灵，以及场景上的其他精灵 */
    AnimatedSprite sprite;
    AnimatedSprite overlay;
    AnimatedSprite[] sprites;

    /**
     * Grows by LINE_SCORES[cleared] times the current level. Package-visible because the shop
     * reads and writes it through parameter.
     */
    int score;
    int level;
    /**
     * Total rows cleared since start; only start resets it.
     */
    int lines;

    /** 最高等级：经典模式 10，马拉松和创意模式 15 */
    int maxLevel;

    /** 马拉松和创意模式：2 键直接下落，没有终点 */
    private boolean endless;

    /** 本级已消除的行数，满十行升一级 */
    private int levelLines;

    /**
     * piece indexes SHAPES, rotation is 0 to 3, and pieceX and pieceY are the grid cell of the 4x4
     * box's top-left corner.
     */
    private int piece, rotation, pieceX, pieceY;
    /**
     * Shown in the panel and taken over as piece by spawn.
     */
    private int nextPiece;

    /** 距上一次下落的帧数 */
    private int fallTimer;

    /**
     * One frame per piece colour, picked by drawCell.
     */
    private Resource blocks;

    public Scene(boolean endless) {
        this.endless = endless;
        // Checked in update: classic ends on reaching level 10 with ten more lines, while endless
        // play stays at 15.
        maxLevel = endless ? 15 : 10;
    }

    /**
     * Protected so a subclass can draw its cells from another image; enter loads whatever this
     * returns.
     */
    protected String getImagePath() {
        return "/b_01.png";
    }

    /**
     * 载入场景要绘制的图像和动画，方块图像在第 0 组，游戏结束后由 GameLoop 释放
     */
    public void enter() {
        // tick and render both use blocks and the three sprite fields, so enter must run before
        // either.
        blocks = ImageManager.getInstance().loadImage(getImagePath(), 0);
        sprite = new AnimatedSprite(new SpriteAnimation("c_02").reload(), 0, PANEL_X + 45, FIELD_Y + 230, 0);
        // toScreenX(60) centres the overlay over the field at x 70, 12 pixels above its top.
        overlay = new AnimatedSprite(new SpriteAnimation("c_03").reload(), 0, toScreenX(width / 2), FIELD_Y - 12, 0);
        sprites = new AnimatedSprite[] {
            new AnimatedSprite(new SpriteAnimation("c_04").reload(), 0, PANEL_X + 75, FIELD_Y + 25, 0)};
    }

    public void start() {
        // The grid is cleared in place so the same scene can be started again.
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < rows[i].length; j++) {
                rows[i][j] = 0;
            }
        }
        score = 0;
        lines = 0;
        level = 1;
        levelLines = 0;
        fallTimer = 0;
        state = 1;
        // Seeded first because spawn moves nextPiece into piece and draws a fresh next one.
        nextPiece = GameUtils.randomInt(0, SHAPES.length - 1);
        spawn();
    }

    public void setState(int state) {
        this.state = state;
    }

    public int toScreenX(int x) {
        return FIELD_X + x;
    }

    public int toScreenY(int y) {
        return FIELD_Y + y;
    }

    /**
     * 读取本帧的按键：4、6 左右移动，5 旋转，2 直接下落（仅马拉松和创意模式），按住 8 每帧下落一格；
     * 左软键呼出商城，右软键呼出游戏菜单
     */
    public void tick() {
        // Checked in every state, so the shop and menu events are queued even after play stops.
        if (GameCanvas.isKeyPressed(4096)) {
            stack.add(new Object[] {new Integer(0)});
        } else if (GameCanvas.isKeyPressed(8192)) {
            stack.add(new Object[] {new Integer(1)});
        }
        if (state == 1) {
            // Left is tested before right, so when both are tapped in one frame only left moves. A
            // move that would not fit is dropped.
            if (GameCanvas.isKeyTapped(8) && fits(pieceX - 1, pieceY, rotation)) {
                pieceX--;
            } else if (GameCanvas.isKeyTapped(4) && fits(pieceX + 1, pieceY, rotation)) {
                pieceX++;
            }
            // (rotation + 1) & 3 wraps 3 back to 0. There is no sideways nudge: a blocked turn
            // leaves the piece as it was.
            if (GameCanvas.isKeyPressed(256) && fits(pieceX, pieceY, (rotation + 1) & 3)) {
                rotation = (rotation + 1) & 3;
            }
            if (endless && GameCanvas.isKeyPressed(1)) {
                // Slides down while the row below fits. The update call below then finds no room
                // and locks the piece in the same frame.
                while (fits(pieceX, pieceY + 1, rotation)) {
                    pieceY++;
                }
                fallTimer = 0;
                update();
            } else if (GameCanvas.isKeyHeld(2) || ++fallTimer >= 16 - level) {
                fallTimer = 0;
                update();
            }
        }
        // Animations advance in every state, including after game over.
        sprite.nextFrame();
        overlay.nextFrame();
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].nextFrame();
        }
    }

    /**
     * 下落一格；落不下时方块固定，消除满行，计分升级，换下一个方块
     */
    protected void update() {
        if (fits(pieceX, pieceY + 1, rotation)) {
            pieceY++;
            return;
        }
        int shape = SHAPES[piece][rotation];
        // Bit i is 0x8000 >> i, at row i >> 2 and column i & 3 of the box. Example: 0x0F00 sets
        // bits 4 to 7, which is box row 1, so at pieceX 3 it fills columns 3 to 6.
        for (int i = 0; i < 16; i++) {
            if ((shape & (0x8000 >> i)) != 0) {
                // Stored as piece + 1 so that 0 keeps meaning empty; drawCell undoes the offset.
                rows[pieceY + (i >> 2)][pieceX + (i & 3)] = piece + 1;
            }
        }
        int cleared = 0;
        // Scans from the bottom. After a clear, i++ cancels the loop's i--, so the row that just
        // moved down into i is checked too.
        for (int i = rows.length - 1; i >= 0; i--) {
            boolean full = true;
            for (int j = 0; j < rows[i].length; j++) {
                if (rows[i][j] == 0) {
                    full = false;
                }
            }
            if (full) {
                // 上面的行整体下移一行，本行再检查一次
                for (int k = i; k > 0; k--) {
                    // Copies values rather than swapping arrays, so each row keeps its own array
                    // and row 0 can be blanked afterwards.
                    System.arraycopy(rows[k - 1], 0, rows[k], 0, rows[k].length);
                }
                for (int j = 0; j < rows[0].length; j++) {
                    rows[0][j] = 0;
                }
                cleared++;
                i++;
            }
        }
        // A piece spans at most four rows, so cleared stays within LINE_SCORES. Example: two rows
        // at level 3 score 100 * 3 = 300.
        score += LINE_SCORES[cleared] * level;
        lines += cleared;
        levelLines += cleared;
        // At most one level per landing, and the surplus carries over. Example: 9 plus 3 gives 12,
        // then 2 remains towards the next level.
        if (levelLines >= 10) {
            levelLines -= 10;
            if (level < maxLevel) {
                level++;
            } else if (!endless) {
                // 经典模式第 10 级完成，游戏结束
                setState(2);
                return;
            }
        }
        spawn();
    }

    /** 换上下一个方块，放不下时游戏结束 */
    private void spawn() {
        piece = nextPiece;
        nextPiece = GameUtils.randomInt(0, SHAPES.length - 1);
        rotation = 0;
        // (10 - 4) >> 1 = 3 centres the 4-wide box on columns 3 to 6.
        pieceX = (COLUMN_COUNT - 4) >> 1;
        pieceY = 0;
        // A new piece that overlaps settled cells at the top ends the game.
        if (!fits(pieceX, pieceY, rotation)) {
            setState(2);
        }
    }

    /**
     * Tests the current piece, at any position and rotation, against the grid edges and occupied
     * cells. A cell off the grid counts as blocked.
     */
    private boolean fits(int x, int y, int rot) {
        int shape = SHAPES[piece][rot];
        for (int i = 0; i < 16; i++) {
            if ((shape & (0x8000 >> i)) != 0) {
                int row = y + (i >> 2);
                int column = x + (i & 3);
                if (row < 0 || row >= rows.length || column < 0 || column >= rows[row].length
                        || rows[row][column] != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 绘制区域、下落中的方块、下一个方块、分数等级行数和场景精灵
     */
    public void render(PaintContext context) {
        // The whole screen is repainted each frame, so nothing from earlier frames remains.
        context.clearScreen(0x203050);
        context.fillRectWithColor(FIELD_X, FIELD_Y, width, height, 0);
        context.drawRectFrame(FIELD_X - 1, FIELD_Y - 1, width + 2, height + 2, 0, 0xFFDB8C);
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < rows[i].length; j++) {
                if (rows[i][j] != 0) {
                    drawCell(context, rows[i][j], toScreenX(j * CELL), toScreenY(i * CELL));
                }
            }
        }
        if (state == 1) {
            // The moving piece is drawn only in state 1; it is not yet part of rows.
            drawPiece(context, piece, rotation, toScreenX(pieceX * CELL), toScreenY(pieceY * CELL));
        }
        context.setColor(0xFFFFFF);
        context.drawString("下一个", PANEL_X, FIELD_Y, 0);
        // The preview is drawn at rotation 0, in pixel coordinates, 20 pixels below its label.
        drawPiece(context, nextPiece, 0, PANEL_X, FIELD_Y + 20);
        context.drawString("分数", PANEL_X, FIELD_Y + 80, 0);
        context.drawString(String.valueOf(score), PANEL_X, FIELD_Y + 98, 0);
        context.drawString("等级", PANEL_X, FIELD_Y + 120, 0);
        context.drawString(String.valueOf(level), PANEL_X, FIELD_Y + 138, 0);
        context.drawString("行数", PANEL_X, FIELD_Y + 160, 0);
        context.drawString(String.valueOf(lines), PANEL_X, FIELD_Y + 178, 0);
        overlay.paint(context);
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].paint(context);
        }
        // Painted last so the game-over animation lies over everything else.
        sprite.paint(context);
    }

    public void paint(PaintContext context) {
        render(context);
        context.setColor(0xFFFFFF);
        // The labels sit over the soft keys that tick turns into shop and menu events.
        context.drawSoftKeys("商城", "菜单");
    }

    private void drawPiece(PaintContext context, int type, int rot, int x, int y) {
        int shape = SHAPES[type][rot];
        for (int i = 0; i < 16; i++) {
            if ((shape & (0x8000 >> i)) != 0) {
                drawCell(context, type + 1, x + (i & 3) * CELL, y + (i >> 2) * CELL);
            }
        }
    }

    private void drawCell(PaintContext context, int color, int x, int y) {
        // Frame color - 1 of blocks, so colours 1 to 7 map to its seven frames.
        context.drawSpriteFrame(blocks, 7, 1, color - 1, 0, false, false, x, y, 0);
    }
}
