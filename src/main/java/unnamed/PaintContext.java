package unnamed;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wraps a MIDP Graphics with its own translation (transX, transY) that is added to coordinates by
 * hand, so the Graphics' own translate is never changed; clip values returned to callers are
 * expressed in this translated space.
 */
public final class PaintContext {
    /** 绘制目标图形上下文 */
    private Graphics graphics;

    /** Graphics 默认平移坐标 [x, y] */
    private int transX, transY;

    /** 当前使用的字体 */
    private BitmapFont font;

    /** Graphics 切换计数器 */
    private static int instanceCount;

    // ==================== 渐显效果状态 ====================

    private int fadeSteps = 10;

    private int fadeStep;

    private Resource[] fadeImages;

    private int fadeCounter;

    private boolean fadeIn = true;

    /**
     * With fadeSteps of 10 this is 100 / 10 + 1 = 11, so the fade images run from alpha 0 up to 10
     * * 11 = 110.
     */
    private int fadeAlphaStep = 100 / fadeSteps + 1;

    /**
     * Throws NullPointerException on a null graphics; the font is taken from the shared BitmapFont
     * instance and only pushed into graphics when it has a system font.
     */
    public PaintContext(Graphics graphics) {
        if (graphics != null) {
            // 对创建的 graphics 的属性成员初始化
            setGraphics(graphics);

            // 初始化字体
            final BitmapFont bmpFont = BitmapFont.getInstance();
            if (bmpFont.getFont() != null) {
                this.graphics.setFont(bmpFont.getFont());
            }
            this.font = bmpFont;
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Passing the Graphics already held is a no-op and does not bump instanceCount; otherwise
     * clip, color, gray scale, stroke and font are copied from the old Graphics before the swap.
     */
    final void setGraphics(Graphics g) {
        if (this.graphics == g) {
            return;
        }

        if (this.graphics != null) {
            // 将旧的 graphics 的属性成员赋值给新的 graphics
            // 设置新 Graphics 的裁剪区域
            final int clipX = this.graphics.getClipX();
            final int clipY = this.graphics.getClipY();
            final int clipWidth = this.graphics.getClipWidth();
            final int clipHeight = this.graphics.getClipHeight();
            // setClip followed by clipRect with the same rectangle leaves the clip equal to that
            // rectangle; the old clip is read in the old Graphics' coordinates.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            g.clipRect(clipX, clipY, clipWidth, clipHeight);

            // 设置新 Graphics 的其他属性
            // setGrayScale also sets the color, so it runs first and the copied color stands.
            g.setGrayScale(this.graphics.getGrayScale());
            g.setColor(this.graphics.getColor());
            g.setStrokeStyle(this.graphics.getStrokeStyle());
            g.setFont(this.graphics.getFont());
        }

        // 交换 graphics
        this.graphics = g;

        // 获取 DirectGraphics，返回值未使用
        DirectUtils.getDirectGraphics(this.graphics);

        // 计数，供 toString 输出
        ++instanceCount;
    }

    final Graphics getGraphics() {
        return graphics;
    }

    /**
     * 获取该图形上下文的当前字体
     * @return 当前的字体实例
     */
    public final BitmapFont getFont() {
        return font;
    }

    /**
     * 获取该图形上下文的当前颜色值
     * @return 当前的颜色值，RGB值对应的int
     */
    public final int getColor() {
        return graphics.getColor();
    }

    /**
     * 设置该图形上下文的当前颜色值
     * @param rgb 要设置的颜色值，RGB值对应的int
     * @return 原来的颜色值，RGB值对应的int
     */
    public final int setColor(int rgb) {
        final int oldRGB = graphics.getColor();
        graphics.setColor(rgb);
        return oldRGB;
    }

    /**
     * 设置该图形上下文的当前平移量
     * @param tx 要设置的 x 坐标的平移量
     * @param ty 要设置的 y 坐标的平移量
     * @return 原来的平移量数组，[x, y]
     */
    public final int[] setTranslation(int tx, int ty) {
        // Returns a new array each time, so the caller can keep it and hand it back to
        // restoreTranslation later.
        int[] oldTrans = getTranslation();

        transX = tx;
        transY = ty;

        return oldTrans;
    }

    /**
     * 恢复该图形上下文的平移量
     * @param trans 要恢复的平移量数组，[x, y]
     * @return 原来的平移量数组，[x, y]
     */
    public final int[] restoreTranslation(int[] trans) {
        int[] oldTrans = getTranslation();

        // trans must hold at least two elements; only the first two are read.
        transX = trans[0];
        transY = trans[1];

        return oldTrans;
    }

    /**
     * 获取该图形上下文的当前 x 坐标的平移量
     * @return 当前 x 坐标的平移量
     */
    public final int getTranslateX() {
        return transX;
    }

    /**
     * 获取该图形上下文的当前 y 坐标的平移量
     * @return 当前 y 坐标的平移量
     */
    public final int getTranslateY() {
        return transY;
    }

    private int[] getTranslation() {
        return new int[] { transX, transY };
    }

    /**
     * Converts the device clip origin back into translated coordinates, the inverse of the
     * addition done in clipRectSaving.
     */
    private int clipOriginX() {
        return graphics.getClipX() - transX;
    }

    private int clipOriginY() {
        return graphics.getClipY() - transY;
    }

    /**
     * 设置该图形上下文的裁剪区域，并保存原来的裁剪区域
     * @param x 裁剪区域参数原点 x 坐标
     * @param y 裁剪区域参数原点 y 坐标
     * @param width 裁剪区域参数宽度
     * @param height 裁剪区域参数高度
     * @return 原来的裁剪区域参数数组，[x, y, width, height]
     */
    public final int[] clipRectSaving(int x, int y, int width, int height) {
        // The saved clip is in translated coordinates, so it stays valid for restoreClip only
        // while transX and transY stay the same.
        int[] oldClip = new int[4];

        oldClip[0] = clipOriginX();
        oldClip[1] = clipOriginY();
        oldClip[2] = graphics.getClipWidth();
        oldClip[3] = graphics.getClipHeight();

        // 得到对应的屏幕坐标系
        x += transX;
        y += transY;

        // This replaces the clip rather than intersecting it with the current one; for example
        // translation (10, 20) and clip (0, 0, 50, 50) set the device clip to (10, 20, 50, 50).
        graphics.setClip(x, y, width, height);
        graphics.clipRect(x, y, width, height);

        return oldClip;
    }

    /**
     * 恢复该图形上下文的裁剪区域，并保存原来的裁剪区域
     * @param oldClip 要恢复的裁剪区域参数数组，[x, y, width, height]
     * @return 原来的裁剪区域参数数组，[x, y, width, height]
     */
    public final int[] restoreClip(int[] oldClip) {
        return clipRectSaving(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
    }

    /**
     * Leaves the new color set and returns the previous one, so the caller chooses whether to put
     * it back.
     */
    private int drawStringWithColor(String str, int x, int y, int anchor,
            int color) {
        final int oldRGB = setColor(color);
        drawString(str, x, y, anchor);
        return oldRGB;
    }

    /**
     * 绘制字符串到图像上
     * @param str 要绘制的字符串
     * @param x x 坐标，相对于该图形上下文的平移后坐标
     * @param y y 坐标，相对于该图形上下文的平移后坐标
     * @param anchor 锚点，含义如同 <code>Graphics</code>
     */
    public final void drawString(String str, int x, int y, int anchor) {
        // An anchor of 0 means TOP | LEFT; any other anchor must pass isValidAnchor or
        // IllegalArgumentException is thrown.
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        } else if (!isValidAnchor(anchor)) {
            throw new IllegalArgumentException();
        }

        // x
        int startX = x;
        if ((anchor & Graphics.LEFT) != Graphics.LEFT) {
            if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                startX = x - font.stringWidth(str);
            } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                startX = x - (font.stringWidth(str) >> 1);
            }
        }

        // y
        int startY = y - font.getFirstRow();
        if ((anchor & Graphics.TOP) != Graphics.TOP) {
            if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
                startY -= font.getHeight();
            } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
                startY -= font.getHeight() >> 1;
            }
        }

        // Bitmap-font drawing gets translated coordinates, while the system-font path adds the
        // translation here itself.
        if (!font.isSystemFont()) {
            BitmapFont.drawString(this, str, startX, startY);
        } else {
            // 得到对应的屏幕坐标系
            startX += transX;
            startY += transY;

            graphics.drawString(str, startX, startY, Graphics.LEFT
                    | Graphics.TOP);
        }
    }

    /**
     * 绘制字符串到指定矩形框的中心
     * @param str 要绘制的字符串
     * @param x 矩形框 x 坐标
     * @param y 矩形框 y 坐标
     * @param width 矩形框宽度
     * @param height 矩形框高度
     */
    public final void drawStringCentered(String str, int x, int y, int width,
            int height) {
        drawString(str, x + (width >> 1), y + (height >> 1), Graphics.HCENTER
                | Graphics.VCENTER);
    }

    /**
     * 以指定颜色绘制字符串到指定矩形框的中心
     * @param str 要绘制的字符串
     * @param x 矩形框 x 坐标
     * @param y 矩形框 y 坐标
     * @param width 矩形框宽度
     * @param height 矩形框高度
     * @param color 要设置的颜色值，RGB值对应的int
     */
    public final void drawStringCenteredWithColor(String str, int x, int y,
            int width, int height, int color) {
        // The color is left changed after drawing.
        setColor(color);
        drawStringCentered(str, x, y, width, height);
    }

    /**
     * 以描边的样式（由描边颜色 colors[1] 围绕着的主颜色 colors[0] 的样式）绘制字符串到指定矩形框的中心
     * @param str 要绘制的字符串
     * @param x 矩形框 x 坐标
     * @param y 矩形框 y 坐标
     * @param width 矩形框宽度
     * @param height 矩形框高度
     * @param colors 描边字符串的颜色数组 [字体颜色, 描边颜色]
     */
    public final void drawOutlinedString(String str, int x, int y, int width,
            int height, int[] colors) {
        final int anchor = Graphics.HCENTER | Graphics.VCENTER;
        y += (height >> 1);
        x += (width >> 1);

        // Drawing the text at all nine offsets from -1 to 1, center included, makes a 1-pixel
        // outline that the main color then covers in the middle.
        final int[] offsets = new int[] { -1, 0, 1 };
        // colors must have at least two elements; afterwards the current color stays at colors[0].
        final int mainRGB = colors[0];
        final int shadowRGB = colors[1];

        // 画阴影
        setColor(shadowRGB);
        for (int i = 0; i < offsets.length; ++i) {
            for (int j = 0; j < offsets.length; ++j) {
                drawString(str, x + offsets[i], y + offsets[j], anchor);
            }
        }

        // 画主颜色
        drawStringWithColor(str, x, y, anchor, mainRGB);
    }

    /**
     * 以指定颜色绘制字符串到屏幕中心
     * @param str 要绘制的字符串
     * @param color 要设置的颜色值，RGB值对应的int
     */
    public final void drawStringAtScreenCenter(String str, int color) {
        // Centered on the full screen size plus the current translation, because drawString adds
        // transX and transY.
        drawStringWithColor(str, GameCanvas.getScreenWidth() >> 1, GameCanvas
                .getScreenHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER,
                color);
    }

    /**
     * 绘制图像资源到指定位置
     * @param sprite 图像资源
     * @param flipX 是否要在 X 方向翻转
     * @param flipY 是否要在 Y 方向翻转
     * @param x x 坐标，相对于该图形上下文的平移后坐标
     * @param y y 坐标，相对于该图形上下文的平移后坐标
     * @param anchor 锚点，含义如同 <code>Graphics</code>
     */
    private void drawSpriteFlipped(Resource sprite, boolean flipX,
            boolean flipY, int x, int y, int anchor) {
        final int transform = transformFlags(flipX, flipY);
        drawSpriteAnchored(sprite, transform, x, y, anchor);
    }

    /**
     * 绘制图像资源到指定位置
     * @param sprite 图像资源
     * @param x x 坐标，相对于该图形上下文的平移后坐标
     * @param y y 坐标，相对于该图形上下文的平移后坐标
     * @param anchor 锚点，含义如同 <code>Graphics</code>
     */
    public final void drawSpriteAt(Resource sprite, int x, int y, int anchor) {
        drawSpriteFlipped(sprite, false, false, x, y, anchor);
    }

    /**
     * 绘制图像资源到屏幕中心
     * @param sprite 图像资源
     */
    public final void drawSpriteAtScreenCenter(Resource sprite) {
        drawSpriteAt(sprite, GameCanvas.getScreenWidth() >> 1, GameCanvas
                .getScreenHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * 绘制图像资源到指定位置
     * @param sprite 要绘制的图像资源
     * @param transformFlags 图像的转换标记
     * @param x x 坐标，相对于该图形上下文的平移后坐标
     * @param y y 坐标，相对于该图形上下文的平移后坐标
     * @param anchor 锚点，含义如同 <code>Graphics</code>
     */
    public final void drawSpriteAnchored(Resource sprite, int transformFlags,
            int x, int y, int anchor) {
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        } else if (!isValidAnchor(anchor)) {
            throw new IllegalArgumentException();
        }

        // x
        int startX = x;
        // A LEFT bit wins over RIGHT and HCENTER; with none of the three set, x is used unchanged,
        // as for LEFT.
        if ((anchor & Graphics.LEFT) != Graphics.LEFT) {
            if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                startX = x - sprite.getWidth();
            } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                startX = x - (sprite.getWidth() >> 1);
            }
        }

        // y
        int startY = y;
        if ((anchor & Graphics.TOP) != Graphics.TOP) {
            if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
                startY = y - sprite.getHeight();
            } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
                startY = y - (sprite.getHeight() >> 1);
            }
        }

        // Translation is added only on the direct draw; the other path goes through
        // drawSpriteRegion, which adds it there, so it must get untranslated coordinates.
        if (transformFlags == 0) {
            sprite.draw(this, startX + transX, startY + transY);
        } else {
            drawSpriteRegion(sprite, 0, 0, sprite.getWidth(), sprite
                    .getHeight(), transformFlags, startX, startY,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * 绘制图像资源中按行列划分的一帧到指定位置
     * @param sprite 要绘制的图像资源
     * @param columns 横向帧数
     * @param rows 纵向帧数
     * @param frameX 帧所在列
     * @param frameY 帧所在行
     * @param flipX 未使用
     * @param flipY 未使用
     * @param x x 坐标，相对于该图形上下文的平移后坐标
     * @param y y 坐标，相对于该图形上下文的平移后坐标
     * @param anchor 锚点，含义如同 <code>Graphics</code>
     */
    public final void drawSpriteFrame(Resource sprite, int columns, int rows,
            int frameX, int frameY, boolean flipX, boolean flipY, int x, int y,
            int anchor) {
        // The sprite is cut into columns by rows equal cells with integer division; for example a
        // width of 100 with 3 columns gives 33-pixel frames and drops the last pixel column. Zero
        // in either count throws ArithmeticException.
        final int frameWidth = sprite.getWidth() / columns;
        final int frameHeight = sprite.getHeight() / rows;

        // flipX and flipY are passed as false, so the frame is never flipped.
        drawSpriteTransformed(sprite, frameX * frameWidth, frameY
                * frameHeight, frameWidth, frameHeight, false, false, x, y,
                anchor);
    }

    /**
     * 绘制经过转换并且将其中一部分的图像资源到指定位置
     * @param sprite 要绘制的图像资源
     * @param subX 转换区域 X 坐标
     * @param subY 转换区域 Y 坐标
     * @param subWidth 转换区域宽度
     * @param subHeight 转换区域高度
     * @param flipX 是否要在 X 方向翻转
     * @param flipY 是否要在 Y 方向翻转
     * @param x x 坐标，相对于该图形上下文的平移后坐标
     * @param y y 坐标，相对于该图形上下文的平移后坐标
     * @param anchor 锚点，含义如同 <code>Graphics</code>
     */
    public final void drawSpriteTransformed(Resource sprite, int subX,
            int subY, int subWidth, int subHeight, boolean flipX,
            boolean flipY, int x, int y, int anchor) {
        final int transformFlags = transformFlags(flipX, flipY);
        drawSpriteRegion(sprite, subX, subY, subWidth, subHeight, transformFlags,
                x, y, anchor);
    }

    private void drawSpriteRegion(Resource sprite, int subX, int subY,
            int subWidth, int subHeight, int transformFlags, int x, int y,
            int anchor) {
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        } else if (!isValidAnchor(anchor)) {
            throw new IllegalArgumentException();
        }

        // x
        int startX = x;
        if ((anchor & Graphics.LEFT) != Graphics.LEFT) {
            if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                startX = x - subWidth;
            } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                startX = x - (subWidth >> 1);
            }
        }

        // y
        int startY = y;
        if ((anchor & Graphics.TOP) != Graphics.TOP) {
            if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
                startY = y - subHeight;
            } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
                startY = y - (subHeight >> 1);
            }
        }

        // The whole image with no transform is drawn by a plain draw; anything else goes through
        // drawRegion.
        if (transformFlags == 0 && subX == 0 && subY == 0
                && subWidth == sprite.getWidth()
                && subHeight == sprite.getHeight()) {
            sprite.draw(this, startX + transX, startY + transY);
        } else {
            sprite.drawRegion(this, subX, subY, subWidth, subHeight,
                    transformFlags, startX + transX, startY + transY);
        }
    }

    /**
     * 绘制图像资源到指定位置
     * @param sprite 要绘制的图像资源
     * @param str 图像资源字符描述的字符串
     * @param param 图像资源字符描述数据 [frameWidth, frameHeight, charSpacing]
     * @param x x 坐标，相对于该图形上下文的平移后坐标
     * @param y y 坐标，相对于该图形上下文的平移后坐标
     * @param anchor 未使用，固定按中心对齐
     */
    public final void drawSpriteText(Resource sprite, String str,
            int[] param, int x, int y, int anchor) {
        // The anchor argument is replaced before the check, so text is always centered on (x, y).
        anchor = Graphics.HCENTER | Graphics.VCENTER;

        final int[] indices = GameUtils.toIndices(str);
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        } else if (!isValidAnchor(anchor)) {
            throw new IllegalArgumentException();
        }

        final int spriteWidth = param[0];
        final int spriteHeight = param[1];
        final int spriteSpacing = param[2];
        // The width is count times spacing, not frame width; for example 4 characters at spacing
        // 10 are 40 pixels wide, so centering moves the start 20 pixels to the left.
        final int spritesWidth = indices.length * spriteSpacing;

        // x
        int startX = x;
        if ((anchor & Graphics.LEFT) != Graphics.LEFT) {
            if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                startX = x - spritesWidth;
            } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                startX = x - (spritesWidth >> 1);
            }
        }

        // y
        int startY = y;
        if ((anchor & Graphics.TOP) != Graphics.TOP) {
            if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
                startY = y - spriteHeight;
            } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
                startY = y - (spriteHeight >> 1);
            }
        }

        // 开始绘制
        for (int i = 0; i < indices.length; ++i) {
            // Each character index picks a frame from one horizontal strip: index 3 with
            // frameWidth 8 reads from x = 24.
            drawSpriteTransformed(sprite, indices[i] * spriteWidth, 0,
                    spriteWidth, spriteHeight, false, false, startX + i
                            * spriteSpacing, startY, Graphics.LEFT
                            | Graphics.TOP);
        }
    }

    /**
     * 执行渐显效果动画，每调用一次执行一帧
     * @param fadeIn 为 true 时按图像序号递增播放，否则递减播放
     * @param steps 未使用
     * @param repeat 未使用
     * @return 一轮动画结束或屏幕宽度不超过 176 时返回 <code>true</code>，否则返回 <code>false</code>
     */
    public final boolean animateFade(boolean fadeIn, int steps, int repeat) {
        // Screens 176 pixels wide or narrower skip the effect and report it finished right away.
        if (GameCanvas.getScreenWidth() <= 176) {
            return true;
        }

        if (fadeSteps != 10) {
            fadeSteps = 10;
            fadeAlphaStep = 100 / fadeSteps + 1;
        }

        // 如果尚未建立渐显的背景图像，建立
        if (fadeImages == null) {
            fadeImages = new Resource[fadeSteps + 1];

            // 32 * 32 的背景图像
            final int[] rgb = new int[32 * 32];

            for (int i = 0; i < fadeImages.length; ++i) {
                GameUtils.fillAlpha(rgb, i * fadeAlphaStep, 0);
                fadeImages[i] = Resource.createRgbImage(rgb, 32, 32, true);
            }
        }

        if (fadeImages == null) {
            return true;
        }

        // 每次重新开始循环时，按照设定方向重设计数器
        if (this.fadeIn) {
            if (fadeIn) {
                fadeStep = 0;
            } else {
                fadeStep = fadeImages.length - 1;
            }
            this.fadeIn = false;
        }

        // 绘制淡化背景
        tileFill(fadeImages[fadeStep]);

        // 动画单帧计数
        fadeCounter++;
        // fadeCounter is always at least 1 after the increment, so the step moves on every call.
        if (fadeCounter > 0) {
            fadeCounter = 0;

            if (fadeIn) {
                // 渐显递增
                if (++fadeStep >= fadeImages.length) {
                    this.fadeIn = true;
                }
            } else {
                // 渐隐递减
                if (--fadeStep < 0) {
                    this.fadeIn = true;
                }
            }
        }

        // At the end of a run the images are dropped and rebuilt on the next run, and this.fadeIn
        // is true again so the next call starts over.
        if (this.fadeIn) {
            fadeImages = null;
        }

        return this.fadeIn;
    }

    /**
     * 判断指定锚点是否合法
     * @param anchor 要检查的锚点
     * @return 如果指定锚点合法，返回 <code>true</code>；否则返回 <code>false</code>
     */
    private static boolean isValidAnchor(int anchor) {
        // 初始方式，最基础、最广泛使用的方式
        if (anchor == (Graphics.LEFT | Graphics.TOP) || anchor == 0) {
            return true;
        }

        boolean result = false;

        // 仅作用于 Y 坐标的锚点检测
        int rem = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER);
        if (rem != 0) {
            // is power of 2
            result = ((rem) & (rem - 1)) == 0;
        }

        if (result) {
            // 仅作用于 X 坐标的锚点检测
            rem = anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER);
            // is power of 2
            result = rem != 0 && ((rem) & (rem - 1)) == 0;
        }

        return result;
    }

    /**
     * 0 = none, 1 = X flip, 2 = Y flip, 3 = both; SpriteAnimation relies on these bits by flipping
     * them with XOR.
     */
    private static int transformFlags(boolean flipX, boolean flipY) {
        if (!flipX && !flipY) {
            return 0;
        } else if (flipX && !flipY) {
            return 1;
        } else if (!flipX && flipY) {
            return 2;
        } else {
            return 3;
        }
    }

    // ---------------------------------------------------------------------

    public final void drawRGBPixels(int[] rgb, int offset, int scanlength,
            int x, int y, int width, int height, boolean processAlpha) {
        // 得到对应的屏幕坐标系
        x += transX;
        y += transY;

        // offset and processAlpha are not passed on: the read always starts at index 0 with alpha
        // processing turned on. The pixels go through an image, because MicroEmulator's drawRGB
        // neither clips nor blends; scanlength is always width here.
        graphics.drawImage(Image.createRGBImage(rgb, width, height, true), x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    private void drawLineRelative(int x1, int y1, int x2, int y2) {
        // 得到对应的屏幕坐标系
        x1 += transX;
        y1 += transY;
        x2 += transX;
        y2 += transY;

        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * Only the four straight edges are drawn, shortened by arc at each end, so corners of size arc
     * are left open; fillW and fillH give the last pixel column and row inside the box.
     */
    public final void drawRectFrame(int x, int y, int width, int height,
            int arc, int color) {
        setColor(color);

        final int fillW = width - 1;
        final int fillH = height - 1;

        drawLineRelative(x + arc, y, x + fillW - arc, y);
        drawLineRelative(x + fillW, y + arc, x + fillW, y + fillH - arc);
        drawLineRelative(x + fillW - arc, y + fillH, x + arc, y + fillH);
        drawLineRelative(x, y + fillH - arc, x, y + arc);
    }

    public final int fillRectWithColor(int x, int y, int width, int height,
            int rgb) {
        int oldRGB = setColor(rgb);
        fillRectRelative(x, y, width, height);
        return oldRGB;
    }

    private void fillRectRelative(int x, int y, int width, int height) {
        // 得到对应的屏幕坐标系
        x += transX;
        y += transY;

        graphics.fillRect(x, y, width, height);
    }

    /**
     * borderSize is always set to 2 and the color is fixed, so both arguments are ignored and the
     * final fillRect call is never reached; the four corner pixels of 2x2 stay unfilled to give a
     * rounded look.
     */
    public final void drawRoundFrame(int x, int y, int width, int height,
            int arc, int borderSize) {
        borderSize = 2;

        setColor(0xFFDB8C);

        if (borderSize > 0) {
            // top
            fillRectRelative(x + borderSize, y, width - (borderSize << 1),
                    borderSize);
            // bottom
            fillRectRelative(x + borderSize, y + height - borderSize, width
                    - (borderSize << 1), borderSize);
            // left
            fillRectRelative(x, y + borderSize, borderSize, height
                    - (borderSize << 1));
            // right
            fillRectRelative(x + width - borderSize, y + borderSize,
                    borderSize, height - (borderSize << 1));
            // box
            fillRectRelative(x + borderSize, y + borderSize, width
                    - (borderSize << 1), height - (borderSize << 1));

            return;
        }

        fillRectRelative(x, y, width, height);
    }

    public final void clearScreen(int color) {
        setColor(color);
        fillRectRelative(0, 0, GameCanvas.getScreenWidth(), GameCanvas
                .getScreenHeight());
    }

    public final void tileFill(Resource sprite) {
        final int screenWidth = GameCanvas.getScreenWidth();
        final int screenHeight = GameCanvas.getScreenHeight();
        // Ceiling division: a 240-pixel screen with 32-pixel tiles gives (239 / 32) + 1 = 8 tiles.
        final int xTiles = ((screenWidth - 1) / sprite.getWidth()) + 1;
        final int yTiles = ((screenHeight - 1) / sprite.getHeight()) + 1;

        // The clip is set to the whole screen in translated space and put back afterwards; the
        // tiles begin at the translated origin.
        int[] oldClip = clipRectSaving(0, 0, screenWidth, screenHeight);

        for (int i = 0; i < xTiles; ++i) {
            for (int j = 0; j < yTiles; ++j) {
                drawSpriteFlipped(sprite, false, false, i * sprite.getWidth(), j
                        * sprite.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }

        restoreClip(oldClip);
    }

    /**
     * 绘制软功能键到屏幕上默认位置
     * @param leftCap 左软功能键文本
     * @param rightCap 右软功能键文本
     */
    public final void drawSoftKeys(String leftCap, String rightCap) {
        final int width = GameCanvas.getScreenWidth();
        final int height = GameCanvas.getScreenHeight();

        drawSoftKeysAt(leftCap, rightCap, 0, 0, width, height, 5);
    }

    /**
     * 绘制软功能键到屏幕内指定区域
     * @param leftCap 左软功能键文本
     * @param rightCap 右软功能键文本
     * @param xLeft 区域左上角 X 坐标
     * @param yTop 区域左上角 Y 坐标
     * @param screenWidth 区域宽度
     * @param screenHeight 区域高度
     * @param captionBottomBorder 软功能键文本距离区域边界的像素数
     */
    public final void drawSoftKeysAt(String leftCap, String rightCap,
            int xLeft, int yTop, int screenWidth, int screenHeight,
            int captionBottomBorder) {
        String left, right;
        // When the platform reports swapped soft keys, the captions are exchanged so each label
        // stays over its physical key.
        if (GameCanvas.isSoftKeysSwapped()) {
            left = rightCap;
            right = leftCap;
        } else {
            left = leftCap;
            right = rightCap;
        }

        if (left != null) {
            // 左功能键
            drawString(left, xLeft + captionBottomBorder, yTop + screenHeight
                    - captionBottomBorder, Graphics.BOTTOM | Graphics.LEFT);
        }

        if (right != null) {
            // 右功能键
            drawString(right, xLeft + screenWidth - captionBottomBorder, yTop
                    + screenHeight - captionBottomBorder, Graphics.BOTTOM
                    | Graphics.RIGHT);
        }
    }

    /**
     * 绘制四角图像到指定的矩形框位置
     * @param sprite 要绘制的图像资源
     * @param x 矩形框 x 坐标
     * @param y 矩形框 y 坐标
     * @param width 矩形框宽度
     * @param height 矩形框高度
     */
    public final void drawCornerSprites(Resource sprite, int x, int y,
            int width, int height) {
        // Each corner uses the same sprite, mirrored so that it faces its corner.
        drawSpriteFlipped(sprite, false, false, x, y, Graphics.TOP | Graphics.LEFT);
        drawSpriteFlipped(sprite, true, false, x + width, y, Graphics.TOP | Graphics.RIGHT);
        drawSpriteFlipped(sprite, false, true, x, y + height, Graphics.BOTTOM | Graphics.LEFT);
        drawSpriteFlipped(sprite, true, true, x + width, y + height, Graphics.BOTTOM | Graphics.RIGHT);
    }

    // ==================== 调试支持 ====================

    public final String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("[Graphics]");
        sb.append(" Color:").append(graphics.getColor());
        sb.append(" TranslateX:").append(transX);
        sb.append(" TranslateY:").append(transY);
        sb.append(" ClipX:").append(clipOriginX());
        sb.append(" ClipY:").append(clipOriginY());
        sb.append(" ClipWidth:").append(graphics.getClipWidth());
        sb.append(" ClipHeight:").append(graphics.getClipHeight());
        sb.append(" Font:").append(font);
        sb.append(" GrayScale:").append(graphics.getGrayScale());
        sb.append(" StrokeStyle:").append(graphics.getStrokeStyle());
        sb.append(" NumberOfInstance:").append(instanceCount);

        return sb.toString();
    }

}
