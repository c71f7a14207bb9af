/*
 * Drives the running game's image cache through ImageManager and Resource, and checks mirrored
 * drawing through PaintContext. The first test loads into group 0, releases the group and reloads
 * another file under the same cache key, then forces that entry out of the cache and expects a
 * fresh decode with the same pixels. The second draws a 2x2 image with each mirror flag and reads
 * the result back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Images on the phone, while the game waits at its music prompt. */
public class ResourceTest {

    @BeforeClass
    public static void start() {
        // Runs once for the whole class, so both tests share one running game and its
        // ImageManager.
        Phone.start();
    }

    @Test
    public void aCachedImageServesWhileItsSlotIsItsOwnAndIsDecodedAgainOtherwise() {
        ImageManager manager = ImageManager.getInstance();
        Resource blocks = manager.loadImage("/b_01.png", 0);
        ImageData first = blocks.getImageData();
        assertSame(first, blocks.getImageData());

        // after play the group is released and its index goes to the next image
        manager.releaseGroup(0);
        Resource next = manager.loadImage("/b_02.png", 0);
        assertEquals(blocks.getCacheKey(), next.getCacheKey());
        assertEquals(Phone.colourOf("b_02.png"), colour(next.getImageData()));

        // unused for its frames, it leaves the cache
        ImageData decoded = next.getImageData();
        short key = next.getCacheKey();
        // The cache slot is found through slotIndex by cache key, and its age is set to 1; the
        // test then polls until the key maps to no slot, shown by a negative index.
        manager.cacheAge[manager.slotIndex[key]] = 1;
        Phone.waitFor("the image to age out", () -> manager.slotIndex[key] < 0);
        assertNotSame(decoded, next.getImageData());
        assertEquals(Phone.colourOf("b_02.png"), colour(next.getImageData()));
    }

    @Test
    public void mirrorFlagsDrawTheImageMirrored() {
        int a = 0xFF0000, b = 0x00FF00, c = 0x0000FF, d = 0xFFFFFF;
        Resource image = Resource.createRgbImage(new int[] {a, b, c, d}, 2, 2, false);
        // Pixels are row-major a b / c d: a horizontal flip swaps columns to b a / d c, a vertical
        // one swaps rows to c d / a b, and both together reverse the array.
        assertArrayEquals(new int[] {b, a, d, c}, draw(image, true, false));
        assertArrayEquals(new int[] {c, d, a, b}, draw(image, false, true));
        assertArrayEquals(new int[] {d, c, b, a}, draw(image, true, true));
    }

    private static int[] draw(Resource image, boolean flipX, boolean flipY) {
        Image target = Image.createImage(2, 2);
        new PaintContext(target.getGraphics()).drawSpriteTransformed(image, 0, 0, 2, 2, flipX, flipY, 0, 0, 0);
        int[] rgb = new int[4];
        target.getRGB(rgb, 0, 2, 0, 0, 2, 2);
        for (int i = 0; i < rgb.length; i++) {
            // getRGB returns ARGB values, so the alpha byte is masked off to compare plain RGB.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    private static int colour(ImageData data) {
        int[] rgb = new int[1];
        data.image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
