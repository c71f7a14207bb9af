/*
 * Loads an animation from the stream "/<name>.ani" in a fixed order: images, then parts (each a
 * list of placed images plus two box lists), then actions made of frames. After reading,
 * computeBounds derives each part's box from the loaded image sizes. drawAnimation paints one part
 * through PaintContext, and getFrame maps an action and frame index to a byte of that frame.
 * Neither constructor reads the file, so reload must run before drawing or querying.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteAnimation {
    /**
     * Stream name; set by the constructor and again by load.
     */
    private String name;

    private Resource[] sprites;

    /**
     * Each part in parts holds four shorts per placed image: sprite index, transform flags, x
     * offset and y offset. boxes keeps four shorts per entry and extraBoxes two.
     */
    private short[][] parts, boxes, extraBoxes;

    /**
     * Per part: [minX, minY, width, height], filled by computeBounds.
     */
    private short[][] bounds;

    protected byte[] actionFrameCounts;

    /**
     * Two bytes per frame for each action.
     */
    protected byte[][] frameData;

    /**
     * Four bytes per action, or null when that action's flag byte is not 1.
     */
    private byte[][] frameExtras;

    public SpriteAnimation(String name) {
        this.name = name;
    }

    public SpriteAnimation() {
    }

    /**
     * Re-reads the whole file under the current name and replaces every array.
     */
    public final SpriteAnimation reload() {
        return load(name);
    }

    private SpriteAnimation load(String name) {
        try {
            this.name = name;

            // 开始加载文件
            String filename = new StringBuffer().append("/").append(name).append(".ani").toString();
            DataInputStream is = GameUtils.openStream(filename);

            // 读取图像资源映像
            int loadImageCount;
            // The count is a signed short, so a negative value makes the array allocation throw,
            // and the catch below handles it.
            loadImageCount = is.readShort();

            // 读取图像资源
            sprites = new Resource[loadImageCount];

            for (int i = 0; i < loadImageCount; ++i)
                sprites[i] = ImageManager.getInstance().readImage(is, -1, 0);

            // 读取图像部件
            int partCount;
            partCount = is.readShort();

            parts = new short[partCount][];
            boxes = new short[partCount][];
            extraBoxes = new short[partCount][];

            int v;
            for (int i = 0; i < partCount; ++i) {
                // Entry counts are unsigned bytes, so each list has at most 255 entries. Shifting
                // left by two gives four shorts per entry.
                v = is.readUnsignedByte();
                parts[i] = new short[v << 2];

                for (int j = 0; j < parts[i].length; ++j)
                    parts[i][j] = is.readShort();

                v = is.readUnsignedByte();
                boxes[i] = new short[v << 2];

                for (int j = 0; j < boxes[i].length; ++j)
                    boxes[i][j] = is.readShort();

                v = is.readUnsignedByte();
                extraBoxes[i] = new short[v << 1];

                for (int j = 0; j < extraBoxes[i].length; ++j)
                    extraBoxes[i][j] = is.readShort();
            }

            // 读取动作帧
            int actionCount;
            // A negative action count is treated as zero actions.
            if ((v = is.readShort()) >= 0) {
                actionCount = v;
            } else {
                actionCount = 0;
            }

            actionFrameCounts = new byte[actionCount];
            frameData = new byte[actionCount][];
            frameExtras = new byte[actionCount][];

            for (int i = 0; i < actionCount; ++i) {
                // 动作帧数
                actionFrameCounts[i] = (byte) (v = is.readUnsignedByte());

                // 图像映像号 和 图像部件号，组成一个二维数组
                frameData[i] = new byte[v << 1];
                is.readFully(frameData[i]);

                // extra data
                if ((v = is.readByte()) == 1) {
                    frameExtras[i] = new byte[4];
                    is.readFully(frameExtras[i]);
                }
            }

            is.close();
        } catch (Throwable e) {
            GameUtils.showError(new StringBuffer().append(
                    "XSpriteRes.load(String) throw Throwable. name = ").append(name).toString(), e);
        }

        computeBounds();

        return this;
    }

    /**
     * Takes the smallest offsets and the largest right and bottom edges over a part's images. For
     * example, images at (-5,2) sized 10x4 and at (3,0) sized 6x8 give [-5, 0, 14, 8].
     */
    private void computeBounds() {
        // precompute bounds
        bounds = new short[parts.length][];

        for (int i = 0; i < bounds.length; ++i) {
            short[] part = parts[i];
            short[] bound = bounds[i] = new short[] { Short.MAX_VALUE,
                    Short.MAX_VALUE, Short.MIN_VALUE, Short.MIN_VALUE };

            for (int j = 0; j < part.length; j += 4) {
                short spriteIdx = part[j];
                short refX = part[j + 2];
                short refY = part[j + 3];
                short pWidth = (short) sprites[spriteIdx].getWidth();
                short pHeight = (short) sprites[spriteIdx].getHeight();

                if (refX < bound[0]) {
                    bound[0] = refX;
                }
                if (refY < bound[1]) {
                    bound[1] = refY;
                }
                if (refX + pWidth > bound[2]) {
                    bound[2] = (short) (refX + pWidth);
                }
                if (refY + pHeight > bound[3]) {
                    bound[3] = (short) (refY + pHeight);
                }
            }

            // convert to width/height from right/down
            bound[2] -= bound[0];
            bound[3] -= bound[1];
        }
    }

    /**
     * Draws part index relative to x,y. Flipping negates each offset and then shifts it back by
     * the image size, so the image covers the mirrored span. For example, offset 4 and width 10
     * with flipX at x=0 give refX -14, covering -14..-4 instead of 4..14. The XOR toggles bit 1
     * (X) or bit 2 (Y), matching PaintContext's flip flags.
     */
    public final void drawAnimation(PaintContext paintContext, int x, int y,
            int index, boolean flipX, boolean flipY) {
        short[] part = parts[index];

        for (int i = 0; i < part.length; i += 4) {
            short spriteIdx = part[i];
            int trans = part[i + 1];
            int refX = (flipX ? -part[i + 2] : part[i + 2]) + x;
            int refY = (flipY ? -part[i + 3] : part[i + 3]) + y;

            if (flipX) {
                refX -= sprites[spriteIdx].getWidth();
                trans ^= 1;
            }

            if (flipY) {
                refY -= sprites[spriteIdx].getHeight();
                trans ^= 2;
            }

            paintContext.drawSpriteAnchored(sprites[spriteIdx], trans, refX,
                    refY, Graphics.LEFT | Graphics.TOP);
        }
    }

    public final int getFrame(int action, int index) {
        if (action >= 0 && action < actionFrameCounts.length) {
            if (index >= 0 && index < actionFrameCounts[action]) {
                // index<<1 selects the first byte of the frame's pair, and masking with 255 reads
                // it as 0..255.
                return frameData[action][index << 1] & 255;
            } else {
                GameUtils.fail(new StringBuffer().append(
                        "XSpriteRes.getFrame(int,int) frameIndex not found.frameIndex=")
                        .append(index).append(" name=").append(name).toString());
            }
        } else {
            GameUtils.fail(new StringBuffer().append(
                    "XSpriteRes.getFrame(int,int) action not found.action=")
                    .append(action).append(" name=").append(name).toString());
        }

        return -1;
    }

    /**
     * Frees each image's cache slot but keeps the sprites array itself.
     */
    public final void releaseSprites() {
        for (int i = 0; i < sprites.length; i++) {
            ImageManager.getInstance().releaseSlot(sprites[i].getCacheKey());
        }
    }
}
