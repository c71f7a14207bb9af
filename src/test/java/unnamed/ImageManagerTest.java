package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ImageManagerTest {

    @Test
    public void releasingAnImageTwiceLeavesTheOtherImagesAndItsIndexIsReusedOnce() {
        ImageManager manager = ImageManager.getInstance();
        Resource other = manager.loadImage("/b_01.png", 99);
        Resource shared = manager.loadImage("/b_02.png", 99);
        short otherKey = other.getCacheKey();
        short sharedKey = shared.getCacheKey();
        manager.slotIndex[otherKey] = manager.addToCache("other", otherKey);
        manager.slotIndex[sharedKey] = manager.addToCache("shared", sharedKey);

        // two actors release the animation they share
        manager.releaseSlot(sharedKey);
        manager.releaseSlot(sharedKey);

        assertEquals("other", manager.cache[manager.slotIndex[otherKey]]);
        assertEquals(28672, manager.slotIndex[sharedKey]);
        assertEquals(sharedKey, manager.loadImage("/b_02.png", 99).getCacheKey());
        assertNotEquals(sharedKey, manager.loadImage("/b_02.png", 99).getCacheKey());
    }
}
