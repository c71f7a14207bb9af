/*
 * Drives ImageManager directly: one test checks what releasing a slot does to its neighbours and
 * to index reuse, the other that readImage reads a PNG and a palette image whole from a stream
 * that yields one byte per read. Both write into the shared singleton under group 98 or 99.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class ImageManagerTest {

    @Test
    public void releasingAnImageTwiceLeavesTheOtherImagesAndItsIndexIsReusedOnce() {
        ImageManager manager = ImageManager.getInstance();
        Resource other = manager.loadImage("/b_01.png", 99);
        Resource shared = manager.loadImage("/b_02.png", 99);
        short otherKey = other.getCacheKey();
        short sharedKey = shared.getCacheKey();
        // The cache holds any object, so plain strings are enough to see which slot each key
        // keeps.
        manager.slotIndex[otherKey] = manager.addToCache("other", otherKey);
        manager.slotIndex[sharedKey] = manager.addToCache("shared", sharedKey);

        // two actors release the animation they share
        manager.releaseSlot(sharedKey);
        // A second release of the same key must not touch another image's slot.
        manager.releaseSlot(sharedKey);

        assertEquals("other", manager.cache[manager.slotIndex[otherKey]]);
        assertEquals(28672, manager.slotIndex[sharedKey]);
        // The released index is handed out once more, and the load after that gets a fresh one.
        assertEquals(sharedKey, manager.loadImage("/b_02.png", 99).getCacheKey());
        assertNotEquals(sharedKey, manager.loadImage("/b_02.png", 99).getCacheKey());
    }

    @Test
    public void anImageIsReadWholeFromAStreamThatGivesItInPieces() throws IOException {
        ImageManager manager = ImageManager.getInstance();
        byte[] png = Files.readAllBytes(Paths.get("src/main/resources/b_01.png"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // a length-prefixed PNG, then a 4x2 image of 4 bits a pixel on a palette of two colours
        out.writeByte(255);
        out.writeInt(png.length);
        out.write(png);
        // Each nibble is a palette index of 0 or 1, high nibble first as Resource.decode reads
        // them.
        byte[] pixels = {0x01, 0x10, 0x11, 0x00, 0x00};
        out.writeByte(4);
        out.writeShort(4);
        out.writeShort(2);
        out.writeByte(1);
        out.writeInt(0xFF0000);
        out.writeInt(0x00FF00);
        out.write(pixels);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Gives at most one byte a call, so readImage must loop until each block is
                // complete.
                return super.read(b, off, Math.min(len, 1));
            }
        });
        short pngKey = manager.readImage(in, 98, 0).getCacheKey();
        short paletteKey = manager.readImage(in, 98, 0).getCacheKey();

        assertArrayEquals(png, manager.pixelData[pngKey]);
        assertArrayEquals(pixels, manager.pixelData[paletteKey]);
        // frameInfos holds bits per pixel, width, height and the group passed to readImage.
        assertArrayEquals(new short[] {4, 4, 2, 98}, manager.frameInfos[paletteKey]);
    }
}
