/*
 * Keeps every loaded image as a numbered entry with its encoded bytes, palette and a four-value
 * info row, and caches decoded forms in a growable slot table. readImage gives each image an
 * index, reusing indices freed by releaseSlot first; slotIndex maps an index to its cache slot,
 * with 28672 meaning not cached and a negative value meaning its slot is queued for reuse.
 * addToCache takes queued slots from a ring running from nextSlot to freeTail before growing the
 * table, and GameLoop.endFrame counts down cacheAge to queue slots. The game loop reads and writes
 * these fields directly, so both must keep them consistent.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ImageManager {

    /**
     * 唯一实例，通过getInstance获取
     */
    private static ImageManager instance;

    /**
     * 调色板信息，palettes[i]表示第i个图像的调色板
     */
    int[][] palettes;

    /**
     * 一般图像的信息
     * 如数组长度为4的short数组
     * [0] ： table标志，即深度，一般是1，2，4，8
     * [1] ： 图像宽度
     * [2] ： 图像高度
     * [3] ： 分组
     */
    public short[][] frameInfos;

    /**
     * 图像现在总共的个数
     */
    private short count = 1;
    /**
     * 图像编码信息的存储，如果不使用png的话，实际存储的是图像数据
     * pixelData[i]表示第i个图像编码数据
     */
    byte[][] pixelData;

    /**
     * 放在缓存中的图像寻址表
     * slotIndex[i]表示的是第i个图像缓存中位置
     */
    public short[] slotIndex;

    /**
     * 最大的缓存图片个数
     */
    public short cacheSize = 256;

    /**
     * 当前缓存图片的个数
     */
    public short cacheCount = 0;

    /**
     * 图像数据的缓存，即存放图像数据的数组
     */
    Object[] cache = new Object[cacheSize];

    /**
     * 图像缓存地址反向索引表
     * 存储的是图像在内存中的索引地址
     */
    public short[] cacheKeys = new short[cacheSize];

    /**
     * 记录当前回收站中的图片个数
     */
    private short freeCount = 0;

    /**
     * 回收站，存放的是要回收的图像的地址
     */
    private short[] freeList;

    /**
     * 用于进行环形缓冲区的首尾定位
     */
    short nextSlot = 0;

    /**
     * Producer end of the free-slot ring in freeSlots: releaseSlot and GameLoop.endFrame append
     * here and addToCache consumes at nextSlot; both wrap by cacheSize, and equal ends mean the
     * ring is empty.
     */
    public short freeTail = 0;

    /**
     * 用于记录还在缓冲区中，但应该销毁的图像编号
     */
    public short[] freeSlots = new short[cacheSize];

    /**
     * 用于记录缓存图像在多少缓存轮次后销毁
     */
    public byte[] cacheAge = new byte[cacheSize];
    /**
     * 拆分颜色分量用的临时缓冲
     */
    private byte[] rgbBuffer = new byte[4];


    /**
     * 获取唯一实例
     */
    public static ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    /**
     * 根据文件名载入图像
     */
    public final Resource loadImage(String file, int groupId) {
        // The stream is closed here even if readImage hit an I/O error, and a failure to close is
        // ignored.
        DataInputStream stream = GameUtils.openStream(file);
        Resource resource = readImage(stream, groupId, 0);
        try {
            stream.close();
        } catch (IOException e) {
        }
        return resource;
    }

    /**
     * 从输入流中读取图像，并返回该类含有的图像编号
     */
    public final Resource readImage(DataInputStream stream, int groupId, int paletteMode) {
        short index = 0;
        // Freed indices are reused last-freed first; otherwise count grows and each parallel array
        // goes through ensureCapacity with the new count, and index 0 is never handed out because
        // count starts at 1.
        if (freeCount != 0) {
            index = freeList[--freeCount];
        } else {
            index = count++;
            pixelData = GameUtils.ensureCapacity(pixelData, count);
            palettes = GameUtils.ensureCapacity(palettes, count);
            frameInfos = GameUtils.ensureCapacity(frameInfos, count);
            slotIndex = GameUtils.ensureCapacity(slotIndex, count);
        }
        try {
            // The first byte selects the format: 255 means a length-prefixed encoded block, 137
            // means the rest of the stream is one such block with that byte put back in front, and
            // any other value is a bits-per-pixel depth followed by a palette and packed pixels.
            short tableIndicator = (short) stream.readUnsignedByte();
            short width = 0;
            short height = 0;
            if (tableIndicator == 255) {
                // Both encoded branches store 137 as the depth, and read width and height as
                // 16-bit values at byte offsets 18 and 22 of the block.
                tableIndicator = 137;
                pixelData[index] = new byte[stream.readInt()];
                stream.readFully(pixelData[index]);
                width = GameUtils.readUInt16(pixelData[index][18], pixelData[index][19]);
                height = GameUtils.readUInt16(pixelData[index][22], pixelData[index][23]);
            } else if (tableIndicator == 137) {
                tableIndicator = 137;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(137);
                byte[] buf = new byte[8192];
                int n;

                // 逐块读取图像
                while ((n = stream.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }

                pixelData[index] = out.toByteArray();
                // Only the streamed branch passes the bytes through Resource.convertImage with
                // paletteMode; the length-prefixed branch keeps them as read.
                Resource.convertImage(pixelData[index], paletteMode);
                out.close();
                width = GameUtils.readUInt16(pixelData[index][18], pixelData[index][19]);
                height = GameUtils.readUInt16(pixelData[index][22], pixelData[index][23]);
            } else {
                width = stream.readShort();
                height = stream.readShort();
                // A stored count n means n + 1 colours, so 0 gives one colour and 255 gives 256.
                int paletteSize = stream.readUnsignedByte() + 1;
                palettes[index] = new int[paletteSize];
                for (int k = 0; k < paletteSize; k++) {
                    palettes[index][k] = stream.readInt();
                }

                convertPalette(palettes[index], paletteMode);
                // Packs 8 / depth pixels per byte plus one spare byte: a 10 by 10 image at depth 4
                // takes 100 / 2 + 1 = 51 bytes; a depth of 0 would divide by zero.
                pixelData[index] = new byte[(width * height) / (8 / tableIndicator) + 1];
                stream.readFully(pixelData[index]);
            }

            frameInfos[index] = new short[]{
                    tableIndicator, width, height, (short) groupId
            };
            // Each newly read image starts uncached.
            slotIndex[index] = 28672;
        }
        catch (IOException e) {
            GameUtils.showError("XImageManager.createImage() throw IOException.", e);
            // An image that failed to read holds no cache slot, so releasing it frees no other's.
            slotIndex[index] = 28672;
        }
        // The returned Resource carries only the index, even when reading failed.
        return new Resource(index, null);
    }

    /**
     * 释放某个组别的图像
     */
    public final void releaseGroup(int groupId) {
        // Checks every index up to the array length, skipping freed ones; the group comes from the
        // fourth info value.
        for (short index = 0; index < frameInfos.length; index++) {
            if (frameInfos[index] == null) {
                continue;
            }
            if (frameInfos[index][3] == groupId) {
                releaseSlot(index);
            }
        }
    }

    /**
     * 释放某个编号的图像，不影响其他编号的图像，也不影响群组
     */
    public final void releaseSlot(short index) {
        // An image with a real slot clears it and queues that slot on the free ring, leaving a
        // negative slotIndex; one already queued only drops its cached object, and slot & 0xfff
        // recovers the ring position from 0xfffff000 | position.
        short slot = slotIndex[index];
        if (slot != 28672) {
            if (slot >= 0) {
                cache[slot] = null;
                freeSlots[freeTail] = slot;
                cacheAge[slot] = 0;
                slotIndex[index] = (short) (0xfffff000 | freeTail++);
                freeTail %= cacheSize;
            } else {
                cache[freeSlots[slot & 0xfff]] = null;
            }
        }

        // Only an index that still has pixel data goes on the free list, so a second release adds
        // nothing.
        if (pixelData[index] != null) {
            pixelData[index] = null;
            palettes[index] = null;
            frameInfos[index] = null;
            slotIndex[index] = 28672;
            freeList = GameUtils.ensureCapacity(freeList, freeCount + 1);
            freeList[freeCount++] = index;
        }
    }

    /**
     * 对一般的图像来说，处理其调色板的过程，一般图片可以不进行处理
     */
    private void convertPalette(int[] palette, int paletteMode) {
        // Mode 0 leaves colours as read; mode 1 sets the three colour channels of each entry with
        // nonzero alpha to one grey value, and any other mode repacks each entry unchanged.
        if (paletteMode == 0) {
            return;
        }

        for (int i = 0; i < palette.length; i++) {
            int color = palette[i];
            rgbBuffer[0] = (byte) (color >> 24);
            rgbBuffer[1] = (byte) (color >> 16 & 0xff);
            rgbBuffer[2] = (byte) (color >> 8 & 0xff);
            rgbBuffer[3] = (byte) color;
            if (rgbBuffer[0] != 0) {
                switch (paletteMode) {
                    // 灰度转换？
                    case 1:
                        int gray = (rgbBuffer[1] +
                                rgbBuffer[1] +
                                rgbBuffer[1]) / 3;
                        rgbBuffer[1] = rgbBuffer[2] = rgbBuffer[3] = (byte) gray;
                        break;
                }
            }
            // The & 0xff masks undo the sign extension of the byte channels when repacking.
            palette[i] = ((rgbBuffer[0] & 0xff) << 24) +
                    ((rgbBuffer[1] & 0xff) << 16) +
                    ((rgbBuffer[2] & 0xff) << 8) +
                    (rgbBuffer[3] & 0xff);
        }
    }

    /**
     * Returns obj's slot: a queued slot from the free ring is reused first, and if it still holds
     * an object, that object's image is marked uncached with 28672 before overwriting; with the
     * ring empty, obj is appended at cacheCount and every cache array grows by 10 once only one
     * slot is left.
     */
    short addToCache(Object obj, short index) {
        short slot = 0;
        if (nextSlot != freeTail) {
            slot = freeSlots[nextSlot++];
            nextSlot %= cacheSize;
            if (cache[slot] != null) {
                slotIndex[cacheKeys[slot]] = 28672;
            }
            cache[slot] = obj;
            cacheKeys[slot] = index;
            return slot;
        }
        if (cacheCount == cacheSize - 1) {
            cacheSize += 10;
            cache = GameUtils.ensureCapacity(cache, cacheSize);
            cacheAge = GameUtils.ensureCapacity(cacheAge, cacheSize);
            cacheKeys = GameUtils.ensureCapacity(cacheKeys, cacheSize);
            freeSlots = GameUtils.ensureCapacity(freeSlots, cacheSize);
        }
        cache[cacheCount] = obj;
        cacheKeys[cacheCount] = index;
        return cacheCount++;
    }

}
