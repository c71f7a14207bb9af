/*
 * Steps a sprite through the frames of one sequence of a SpriteAnimation and draws the cached
 * current frame at its position. setSequence restarts playback at frame 0. nextFrame counts ticks
 * and advances once a frame's duration is reached, then loops or holds on the last frame depending
 * on flag bit 8. paint skips drawing when bit 4 is set and passes bits 1 and 2 on to the
 * animation.
 */
package unnamed;

/**
 * 动画精灵, 按序列播放 SpriteAnimation 中的帧.
 */
public final class AnimatedSprite {

    /** 动画信息 */
    private SpriteAnimation animation;

    /** X,Y坐标 */
    private int x, y;

    /** 渲染标记 */
    private int flags = 0;

    /** 帧索引 */
    private int frameIndex;

    /** 当前序列 */
    private int sequence;

    /** 当前帧 */
    private int frame;

    /** 帧时间 */
    private int tick;

    public AnimatedSprite() {
    }

    public AnimatedSprite(SpriteAnimation animation, int sequence) {
        this(animation, sequence, 0, 0, 0);
    }

    /** 创建精灵并切换到指定序列. */
    public AnimatedSprite(SpriteAnimation animation, int sequence, int x, int y, int flags) {
        this.animation = animation;
        this.flags = flags;
        this.x = x;
        this.y = y;
        // This runs last so the first frame is looked up with animation already set; its false
        // result is ignored here.
        setSequence(sequence, true);
    }

    /**
     * 设置或清除隐藏标记 (4), flag 参数未使用.
     */
    public final void setFlag(int flag, boolean value) {
        if (value) {
            // Only bit 4 (hidden) is ever changed here; any other flag comes from the
            // constructor's flags value.
            flags |= 4;
        } else {
            flags &= ~4;
        }
    }

    /** 获取属性标识 */
    public final boolean hasFlag(int flag) {
        // Any set bit of the mask counts, so hasFlag(3) is true when only bit 1 is on.
        if ((flags & flag) != 0) {
            return true;
        }

        return false;
    }

    /** 设置坐标 */
    public final void setPosition(int posX, int posY) {
        this.x = posX;
        this.y = posY;
    }

    public final void movePosition(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /** 是否已播放到序列末尾 */
    private boolean ended;

    /**
     * 指定当前播放的序列.
     */
    public final boolean setSequence(int sequence, boolean force) {

        // Playback state is reset even when no frame is found or animation is null.
        ended = false;

        this.sequence = sequence;
        // --reset frame time
        frameIndex = 0;
        tick = 0;
        if (animation != null) {
            frame = animation.getFrame(this.sequence, 0);

            if (frame == -1) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    public final int getSequence() {
        return sequence;
    }

    public final int getFrameIndex() {
        return frameIndex;
    }

    public final SpriteAnimation getAnimation() {
        return animation;
    }

    /**
     * 播放下一帧动画.
     * @return 是否结束
     */
    public final boolean nextFrame() {

        tick++;
        // frameData keeps two ints per frame, and slot 2*i+1 is frame i's duration in ticks. With
        // a duration of 3, the first two calls return early and the third advances; a duration of
        // 0 or 1 advances on every call.
        if (tick < animation.frameData[sequence][(frameIndex << 1) + 1]) {
            return ended;
        }

        frameIndex++;
        // Past the last frame, play wraps to index 0 when bit 8 is clear. When bit 8 is set the
        // index steps back, so ended stays true on every later advance.
        if (frameIndex > animation.actionFrameCounts[sequence] - 1) {
            ended = true;
            // 标记 8 表示停在最后一帧, 否则从头循环
            if (!(hasFlag(8))) {
                frameIndex = 0;
            } else {
                frameIndex--;
            }
        } else {
            ended = false;
        }

        frame = animation.getFrame(sequence, frameIndex);
        // Tick restarts only on a frame change, which gives each frame its full duration.
        tick = 0;
        return ended;
    }

    /**
     * 显示动画.
     * @param context 渲染目标.
     */
    public final void paint(PaintContext context) {

        // 标记 4 表示隐藏
        if (hasFlag(4)) {
            return;
        }

        animation.drawAnimation(context, x, y, frame, hasFlag(1), hasFlag(2));

    }

    /** 获取帧数 */
    public final int getFrameCount() {
        return animation.actionFrameCounts[sequence];
    }

    public final void release() {
        if (animation != null) {
            animation.releaseSprites();
        }
    }

}
