/*
 * Wraps an image that is either held directly in data or known only by its number in
 * ImageManager's tables. Every drawing path goes through getImageData, which returns the held data
 * or, for a managed image, the cached decoded copy. On a cache miss it decodes from ImageManager's
 * pixel data and palettes, then stores the result in a cache slot. Size queries on managed images
 * read frameInfos, so they do not decode the image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 图像资源句柄。由 ImageManager 管理的图像只记录其编号，在第一次绘制时解码并放入缓存；
 * 直接创建的图像则自己持有图像数据。
 */
public final class Resource {

    /** 解码后的图像在缓存中保留的帧数，每次使用时重新计数 */
    private static final byte CACHE_FRAMES = 100;

    /** ImageManager 中的图像编号 */
    private short index;

    /** 直接持有的图像数据，ImageManager 管理的图像为 null */
    private ImageData data;

    /**
     * The factories below pass -1 as index together with a non-null data. A null data makes every
     * accessor look the image up in ImageManager by index instead.
     */
    public Resource(short index, ImageData data) {
        this.index = index;
        this.data = data;
    }

    /** 从 jar 中载入一张 png 图像 */
    public static Resource load(String path) {
        return new Resource((short) -1, ImageData.createImage(path));
    }

    /** 从 ARGB 数组创建图像 */
    public static Resource createRgbImage(int[] rgb, int width, int height, boolean processAlpha) {
        return new Resource((short) -1, ImageData.createRgbImage(rgb, width, height, processAlpha));
    }

    /** 创建一张单色图像，percent 为不透明度的百分比 */
    public static Resource create(int width, int height, int color, int percent) {
        // One int per pixel, so a 10x4 image needs 40 entries before fillAlpha paints the colour
        // and opacity into them.
        int[] rgb = new int[width * height];
        GameUtils.fillAlpha(rgb, percent, color);
        return createRgbImage(rgb, width, height, true);
    }

    /**
     * 按调色板模式处理 png 数据。所有调用者都传入 0，即保持原样。
     */
    public static void convertImage(byte[] png, int paletteMode) {
    }

    public final int getWidth() {
        if (data != null) {
            return data.width;
        }
        // Column 1 of frameInfos is the width and column 2 the height, the same columns decode
        // uses to size the pixel array.
        return ImageManager.getInstance().frameInfos[index][1];
    }

    public final int getHeight() {
        if (data != null) {
            return data.height;
        }
        return ImageManager.getInstance().frameInfos[index][2];
    }

    /**
     * Direct images return -1 here, which is their index.
     */
    public final short getCacheKey() {
        return index;
    }

    /** x, y 已含 PaintContext 的平移量，按左上角对齐 */
    public final void draw(PaintContext context, int x, int y) {
        // Goes through getImageData, so a managed image is decoded on its first draw and its cache
        // age is refreshed on each later one.
        context.getGraphics().drawImage(getImageData().image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * transformFlags 是 PaintContext 的翻转标记：1 为 X 方向镜像，2 为 Y 方向镜像，3 为两者。
     */
    public final void drawRegion(PaintContext context, int subX, int subY, int subWidth, int subHeight,
            int transformFlags, int x, int y) {
        // Flag 2 uses mirror plus a 180 degree turn, which together give a vertical flip; both
        // flags together are a plain 180 degree turn.
        int transform = Sprite.TRANS_NONE;
        if (transformFlags == 1) {
            transform = Sprite.TRANS_MIRROR;
        } else if (transformFlags == 2) {
            transform = Sprite.TRANS_MIRROR_ROT180;
        } else if (transformFlags == 3) {
            transform = Sprite.TRANS_ROT180;
        }
        context.getGraphics().drawRegion(getImageData().image, subX, subY, subWidth, subHeight, transform,
                x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final PaintContext createPainter() {
        // For a managed image this draws into the cached decoded copy. If that slot later goes to
        // another image, getImageData decodes a fresh copy without those drawings.
        return new PaintContext(getImageData().image.getGraphics());
    }

    /**
     * 取得图像数据。ImageManager 管理的图像只在缓存槽仍属于本图像时使用缓存，否则重新解码。
     */
    public final ImageData getImageData() {
        if (data != null) {
            return data;
        }
        ImageManager manager = ImageManager.getInstance();
        short slot = manager.slotIndex[index];
        // The slot must be non-negative, not 28672, filled, and still keyed to this index, because
        // the cache can hand a slot to another image after this one was stored.
        if (slot >= 0 && slot != 28672 && manager.cache[slot] != null && manager.cacheKeys[slot] == index) {
            // Each use resets the age to CACHE_FRAMES.
            manager.cacheAge[slot] = CACHE_FRAMES;
            return (ImageData) manager.cache[slot];
        }
        ImageData decoded = decode(manager);
        // addToCache picks the slot. Storing it in slotIndex lets the next call hit the cache.
        slot = manager.addToCache(decoded, index);
        manager.slotIndex[index] = slot;
        manager.cacheAge[slot] = CACHE_FRAMES;
        return decoded;
    }

    /**
     * frameInfos[index][0] 为 137 时是 png 数据，否则是每像素的位数，像素按高位在前连续存放，
     * 值为调色板下标。
     */
    private ImageData decode(ImageManager manager) {
        short[] info = manager.frameInfos[index];
        byte[] pixels = manager.pixelData[index];
        if (info[0] == 137) {
            // The stored bytes are a complete PNG and go to the platform decoder unchanged.
            return new ImageData(Image.createImage(pixels, 0, pixels.length));
        }
        int bits = info[0];
        int[] palette = manager.palettes[index];
        int[] rgb = new int[info[1] * info[2]];
        for (int i = 0; i < rgb.length; i++) {
            // With bits 4: pixel 0 starts at bit 0, so shift is 8-4-0 = 4 and the high nibble of
            // byte 0 is taken. Pixel 1 starts at bit 4, so shift is 0 and the low nibble is taken.
            // The mask (1<<bits)-1 keeps only the index bits, including when the byte is negative.
            int bit = i * bits;
            int shift = 8 - bits - (bit & 7);
            rgb[i] = palette[(pixels[bit >> 3] >> shift) & ((1 << bits) - 1)];
        }
        // processAlpha is true so the alpha bits of palette entries are kept.
        return ImageData.createRgbImage(rgb, info[1], info[2], true);
    }
}
