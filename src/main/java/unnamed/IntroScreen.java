/*
 * Runs two blocking, frame-by-frame screens on top of GameLoop: a two-step exit prompt and an
 * animated logo intro. Each loop iteration draws between GameLoop.beginFrame and GameLoop.endFrame
 * and polls GameCanvas keys in between. playIntro loads the images and a frame table and may start
 * a MIDI track. It then has drawFrame paint one table row per frame, holds the last row, releases
 * everything it loaded and paints a single loading message. Each table row gives an image index
 * and a vertical offset for each of three horizontal slots.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class IntroScreen
{
  /**
   * Returns false if back is pressed at the question. Otherwise it returns true once the second
   * screen is dismissed with either key, and only confirm there calls UrlLauncher.openUrl, after
   * turning pausing off.
   */
  public static boolean confirmExit(boolean mode)
  {
    boolean menu = true;
    while (menu) {
      PaintContext p = GameLoop.beginFrame();
      p.clearScreen(0);
      p.drawStringAtScreenCenter("是否退出游戏？", 0xFFFFFF);
      p.drawSoftKeys("是", "否");
      if (GameCanvas.isConfirmPressed()) {
        menu = false;
      } else if (GameCanvas.isBackPressed()) {
        return false;
      }
      GameLoop.endFrame();
    }
    boolean ad = true;
    // The image is loaded only after the question has been confirmed.
    Resource resource = Resource.load("/last.png");
    while (ad) {
      PaintContext p = GameLoop.beginFrame();
      p.clearScreen(0);
      p.drawSpriteAtScreenCenter(resource);
      p.setColor(0xFFFFFF);
      p.drawSoftKeys("确定", "退出");
      if (GameCanvas.isConfirmPressed()) {
        ad = false;
        GameCanvas.setPausable(false);
        UrlLauncher
          .openUrl(
            "http://go.publisher.example/gcomm1/portal/spchannel.do?url=http://wap.publisher.example/wap/s.do?j=3channel",
            true);
      } else if (GameCanvas.isBackPressed()) {
        ad = false;
      }
      GameLoop.endFrame();
    }
    return true;
  }

  public final void playIntro()
  {
    try {
      loadResources();

      boolean done = false;
      // The intro draws one row per frame, 34 rows in all. deadline is then lowered to 24 and the
      // last row is held for that many frames, 58 frames in total.
      int deadline = 25;
      Player player = null;
      InputStream is = null;
      if (GameUtils.soundEnabled) {
        is = GameUtils.openStream("/gj.mid");
        try {
          // The player is realized and prefetched before start. The last VolumeControl found gets
          // level 50 of MMAPI's 0 to 100 range, and a loop count of 1 plays the track once.
          player = Manager.createPlayer(is, "audio/midi");
          player.realize();
          player.prefetch();
          VolumeControl vc = null;
          Control[] controls = ((Controllable) player).getControls();
          // MicroEmulator's players answer null where MMAPI promises an empty array.
          for (int i = 0; controls != null && i < controls.length; i++) {
            if (controls[i] instanceof VolumeControl) {
              vc = (VolumeControl) controls[i];
            }
          }
          if (vc != null) {
            vc.setLevel(50);
          }
          player.setLoopCount(1);
          player.start();
        } catch (Exception e) {
          // Without a player the intro runs silent.
          e.printStackTrace();
          if (player != null) {
            player.close();
          }
          player = null;
        }
      }
      // frameIndex ends one past the last row, so it is stepped back before the hold loop;
      // otherwise drawFrame would index beyond frames there.
      while (!done) {
        PaintContext p = GameLoop.beginFrame();
        drawFrame(p);
        ++this.frameIndex;
        if (this.frameIndex >= frames.length) {
          --deadline;
          done = true;
        }
        GameLoop.endFrame();
      }
      --this.frameIndex;
      // The test uses post-decrement, so a deadline of 24 runs the body 24 times.
      while (deadline-- > 0) {
        PaintContext p = GameLoop.beginFrame();
        drawFrame(p);
        GameLoop.endFrame();
      }
      // Dropping these references lets the images and tables be collected, so drawFrame must not
      // run after this point.
      this.background = null;
      this.logoImages = null;
      this.logo51 = null;
      this.logo52 = null;
      this.slotXs = null;
      this.offsets = null;
      this.stepOffsets = null;
      this.frames = null;
      if (player != null) {
        // Stopping first lets the player then be deallocated.
        if (player.getState() == Player.STARTED) {
          player.stop();
        }
        if (player.getState() == Player.PREFETCHED) {
          player.deallocate();
        }
        player.close();
      }
      // The stream is closed only after the player that read from it.
      if (is != null) {
        is.close();
      }
      PaintContext p = GameLoop.beginFrame();
      p.clearScreen(0);
      p.drawStringAtScreenCenter("加载资源中...", 0xFFFFFF);
      GameLoop.endFrame();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (MediaException e) {
      e.printStackTrace();
    }
  }

  private void drawFrame(PaintContext p)
  {
    p.clearScreen(0);
    // Centers the background, e.g. a 176-pixel-wide image on a 240-pixel screen is shifted by 32.
    // The previous translation is returned and restored at the end.
    int[] translation = p.setTranslation(
      (GameCanvas.getScreenWidth() - this.background.getWidth()) >> 1,
      (GameCanvas.getScreenHeight() - this.background.getHeight()) >> 1);
    p.drawSpriteAt(this.background, 0, 0, 0);
    for (int i = 0; i < 3; ++i) {
      // Even entries hold slot i's image index and odd entries its offset, and -1 leaves the slot
      // empty. Only the first six entries of a row are read.
      if (this.frames[this.frameIndex][i << 1] == -1) {
        continue;
      }
      // Images 3 and 4 are drawn at the x positions of slots 0 and 2.
      int slotX = this.slotXs[i];
      if (this.frames[this.frameIndex][i << 1] == 3)
        slotX = this.slotXs[0];
      else if (this.frames[this.frameIndex][i << 1] == 4) {
        slotX = this.slotXs[2];
      }
      // Image 5 has no offset of its own. Its value is compared with stepOffsets to pick logo51 at
      // y 73, logo image 5 at y 100 or logo52 at y 72, and stepOffsets[3] draws nothing.
      if (this.frames[this.frameIndex][i << 1] == 5) {
        // Shifts slots 1 and 2 one pixel left for the logo51 and logo52 variants.
        int[] offX51 = { 0, -1, -1 };
        if (this.frames[this.frameIndex][(i << 1) + 1] == this.stepOffsets[0])
          p.drawSpriteAt(this.logo51, slotX + offX51[i], 73, 17);
        else if (this.frames[this.frameIndex][(i << 1) + 1] == this.stepOffsets[1])
          p.drawSpriteAt(this.logoImages[this.frames[this.frameIndex][(i << 1)]],
            slotX, 100, 3);
        else if (this.frames[this.frameIndex][(i << 1) + 1] == this.stepOffsets[2]) {
          p.drawSpriteAt(this.logo52, slotX + offX51[i], 72, 17);
        }
      } else {
        // Other images draw at y 100 plus the offset, e.g. the first row puts images 2, 0 and 1 at
        // y 102 and x 35, 88 and 140. In the last rows, image 4 from slot 0 lands at x 140.
        p.drawSpriteAt(this.logoImages[this.frames[this.frameIndex][i << 1]],
          slotX, 100 + this.frames[this.frameIndex][(i << 1) + 1], 3);
      }
    }
    p.restoreTranslation(translation);
  }

  /**
   * Fills every field drawFrame reads. Table rows copy the offsets and stepOffsets values when
   * they are built, so later changes to those arrays do not alter the table.
   */
  private void loadResources()
  {
    this.background = Resource.load("/bg.png");
    this.logoImages = new Resource[6];
    for (int i = 0; i < 6; ++i)
      this.logoImages[i] = Resource.load(new StringBuffer().append("/logo").append(i).append(".png").toString());
    this.logo51 = Resource.load("/logo51.png");
    this.logo52 = Resource.load("/logo52.png");
    this.slotXs = new int[] { 35, 88, 140 };
    this.offsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };
    this.stepOffsets = new int[] { 18, 15, -2, 0 };
    // Each row lists slots 0 to 2 as (image, offset) pairs, and any trailing numbers are never
    // read by drawFrame.
    this.frames = new int[][] {
      { 2, this.offsets[6], 0, this.offsets[6], 1, this.offsets[6], 500 },
      { 2, this.offsets[2], 0, this.offsets[2], 1, this.offsets[2], 40 },
      { 2, this.offsets[1], 0, this.offsets[1], 1, this.offsets[1], 40 },
      { 2, this.offsets[0], 0, this.offsets[0], 1, this.offsets[0], 40, 2 },
      { -1, this.stepOffsets[0], -1, this.stepOffsets[0], -1, this.stepOffsets[0], 40 },
      { -1, this.stepOffsets[0], 5, this.stepOffsets[0], -1, this.stepOffsets[0], 40 },
      { -1, this.stepOffsets[0], 5, this.stepOffsets[1], -1, this.stepOffsets[0], 40 },
      { -1, this.stepOffsets[0], 5, this.stepOffsets[2], -1, this.stepOffsets[0], 40 },
      { -1, this.stepOffsets[0], 5, this.stepOffsets[3], -1, this.stepOffsets[0], 40 },
      { -1, this.stepOffsets[0], 5, this.stepOffsets[0], -1, this.stepOffsets[0], 40 },
      { -1, this.stepOffsets[0], 5, this.stepOffsets[1], 5, this.stepOffsets[0], 40, 1 },
      { -1, this.stepOffsets[0], 5, this.stepOffsets[2], 5, this.stepOffsets[1], 40 },
      { 5, this.stepOffsets[0], 5, this.stepOffsets[3], 5, this.stepOffsets[2], 40 },
      { 5, this.stepOffsets[1], 5, this.stepOffsets[0], 5, this.stepOffsets[3], 40 },
      { 5, this.stepOffsets[2], 5, this.stepOffsets[1], 5, this.stepOffsets[0], 40 },
      { 5, this.stepOffsets[3], 5, this.stepOffsets[2], 5, this.stepOffsets[1], 40 },
      { 5, this.stepOffsets[0], 5, this.stepOffsets[3], 5, this.stepOffsets[2], 40 },
      { 5, this.stepOffsets[1], 5, this.stepOffsets[0], 5, this.stepOffsets[3], 40 },
      { 5, this.stepOffsets[2], 2, this.offsets[0], 5, this.stepOffsets[0], 40 },
      { 5, this.stepOffsets[3], 2, this.offsets[1], 5, this.stepOffsets[1], 40 },
      { 5, this.stepOffsets[0], 2, this.offsets[2], 5, this.stepOffsets[2], 40 },
      { 5, this.stepOffsets[1], 2, this.offsets[3], 5, this.stepOffsets[3], 40 },
      { 5, this.stepOffsets[2], 2, this.offsets[4], 5, this.stepOffsets[0], 40 },
      { 5, this.stepOffsets[3], 2, this.offsets[5], 5, this.stepOffsets[1], 40 },
      { 3, this.offsets[0], 2, this.offsets[6], 5, this.stepOffsets[2], 40 },
      { 3, this.offsets[1], 2, this.offsets[6], 5, this.stepOffsets[3], 40 },
      { 3, this.offsets[2], 2, this.offsets[6], 5, this.stepOffsets[0], 40 },
      { 3, this.offsets[3], 2, this.offsets[6], 5, this.stepOffsets[1], 40 },
      { 3, this.offsets[4], 2, this.offsets[6], 5, this.stepOffsets[2], 40 },
      { 3, this.offsets[5], 2, this.offsets[6], 5, this.stepOffsets[3], 40 },
      { 4, this.offsets[0], 2, this.offsets[6], 3, this.offsets[6], 40 },
      { 4, this.offsets[1], 2, this.offsets[6], 3, this.offsets[6], 40 },
      { 4, this.offsets[2], 2, this.offsets[6], 3, this.offsets[6], 40 },
      { 4, this.offsets[6], 2, this.offsets[6], 3, this.offsets[6], 1000 } };
  }

  private Resource background = null;
  private Resource logo51 = null;
  private Resource logo52 = null;
  private Resource[] logoImages;
  /**
   * Index of the row drawFrame paints, advanced by playIntro once per frame.
   */
  private int frameIndex = 0;
  private int[] slotXs;
  private int[] offsets;
  private int[] stepOffsets;
  private int[][] frames;
}
