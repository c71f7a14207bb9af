/*
 * Static helpers for the game: array filling and tinting, range checks and random numbers, text
 * wrapping measured with the canvas font, big-endian byte assembly, resource streams, array
 * growth, MIDI music playback and a blocking error screen. Music state lives in static fields
 * shared by play, stop, loadPlayer and setVolume. play reads the track count from the sound
 * resource once, then reuses, stops or rebuilds the single player. Errors go through fail or
 * showError, which wrap the message with wrapText and redraw it each frame until a key is pressed,
 * then return to the caller.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.media.Control;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 实用工具类
 * 
 */

public final class GameUtils {


    /** 受保护的构造函数, 请不要实例化. */
    protected GameUtils() {
    }

    /** 按照百分比来填充图片的透明度 */
    public static void fillAlpha(int[] rgbData, int percent, int color) {

        // 限定范围.
        percent = percent >= 100 ? 100 : percent <= 1 ? 0 : percent;

        // 计算透明度, 并把透明度加到颜色上.
        int alpha = (255 * percent / 100) << 24;
        // The alpha is ORed in, so any alpha bits already in color stay set. After the clamp, a
        // percent of 1 or less counts as 0, and 50 gives 255*50/100 = 127, that is 0x7F000000.
        color |= alpha;

        // 设置颜色.
        fill(rgbData, color);
    }

    /** 支持int数组的填充. */
    public static void fill(int[] intArray, int value) {

        // 循环填充数组
        for (int i = 0, length = intArray.length; i < length; i++) {
            intArray[i] = value;
        }
    }

    // *******************************************************
    // *** 随机数/范围验证 ***
    // *******************************************************

    /**
     * 生成一个介于 0,upperBound 的一个 int 值.
     * 
     * @param value 要被验证的值
     * @param lowerBound 未使用
     * @param upperBound 最大值
     * @return 如果 value 小于 0, 返回 0. 如果 value 大于 upperBound, 返回 upperBound.
     *         其它情况, 返回 value
     * @throws IllegalArgumentException 如果 upperBound 小于 0
     */
    public static int clamp(int value, int lowerBound, int upperBound) {

        // 范围错误, 抛出异常
        if (upperBound < 0) {
            // A negative upperBound is rejected first, so the range 0..upperBound is never empty.
            throw new IllegalArgumentException();
        }

        // 如果大于较大值, 则返回较大值
        if (value > upperBound) {
            // The upper bound is checked first; with upperBound of at least 0, both checks can
            // never apply to the same value.
            return upperBound;
        }

        // 如果小于0, 则返回0
        if (value < 0) {
            return 0;
        }

        return value;
    }

    /**
     * 取值到一个范围内, 如果取到范围内则返回本身, 否则根据规则环形取值.
     * 
     * @param value 要被取值的值
     * @param lowerBound 未使用
     * @param upperBound 最大值
     * @return 如果 value 在 0 与 upperBound 之间, 
     *          则返回 value. 如果 value 小于 0, 则返回 value +
     *         upperBound + 1. 如果 value 大于 upperBound, 则返回 value - (upperBound + 1).
     * @throws IllegalArgumentException 如果 upperBound 小于 0
     */
    public static int wrap(int value, int lowerBound, int upperBound) {

        // 范围错误, 抛出异常
        if (upperBound < 0) {
            throw new IllegalArgumentException();
        }

        // 取值环
        if (value > upperBound) {
            // Only one span of upperBound+1 is removed or added. With upperBound 9, 12 becomes 2
            // and -3 becomes 7, while 25 becomes 15.
            return value - (upperBound + 1);
        }

        if (value < 0) {
            return value + (upperBound + 1);
        }

        return value;
    }

    /**
     * 取0-upperBound之间的随机数.
     * 
     * @param lowerBound 未使用
     * @param upperBound 最大值
     * @return 返回随机数.
     */
    public static int randomInt(int lowerBound, int upperBound) {

        // 范围错误, 抛出异常
        if (upperBound < 0) {
            // Once upperBound + 1 is positive, the remainder lies between -upperBound and
            // upperBound, and Math.abs folds it into 0..upperBound.
            throw new IllegalArgumentException();
        }

        // 获取随机数
        return Math.abs(random.nextInt() % (upperBound + 1));
    }

    // *******************************************************
    // *** 文字方法 ***
    // *******************************************************

    /**
     * 换行处理. 如果遇到'|'或'\n', 则换行.
     * 
     * @param src 需换行的字符串
     * @param split 未使用
     * @param width 行宽
     */
    public static String[] wrapText(String src, char split, int width) {

        // 最小行宽为20.
        width = width < 20 ? 20 : width;
        // Two passes over src follow with the same break rules. The first counts lines to size the
        // array and the second cuts the substrings, so both must stay in step or the array gets
        // the wrong length.
        int currentWidth = 0;
        int line = 0;

        // 获取字体
        BitmapFont font = GameCanvas.getPainter().getFont();

        // 根据换行符计算行数.
        for (int i = 0; i < src.length(); i++) {

            // 换行
            if (src.charAt(i) == '|' || src.charAt(i) == '\n') {
                // A '|' or '\n' ends the line and is left out of the output; the next character
                // starts the following line.
                line++;
                currentWidth = 0;
                continue;
            }

            // 累加字符宽
            currentWidth += font.charWidth(src.charAt(i));

            // 换行
            if (currentWidth >= width) {
                line++;
                currentWidth = 0;
                // The character that reached the width moves to the next line and is measured
                // again there. With 8-pixel characters and width 20, the third character brings
                // the total to 24, so each line holds two characters.
                i--;
            }
        }

        // 修正最后一行的偏移
        line += 1;

        // 重置行宽
        currentWidth = 0;

        // 根据行数截取字符串数组.
        int lastChange = 0;
        // The count is one more than the number of breaks, because the text after the last break
        // forms a final line.
        String[] lines = new String[line];

        // 执行截取.
        line = 0;
        for (int i = 0; i < src.length(); i++) {

            // 已换行, 重新计算x偏移
            if (src.charAt(i) == '|' || src.charAt(i) == '\n') {
                lines[line] = src.substring(lastChange, i);
                lastChange = i;
                // Moving one past i drops the separator from the next line.
                lastChange++;
                line++;
                currentWidth = 0;
                continue;
            }
            currentWidth += font.charWidth(src.charAt(i));
            if (currentWidth >= width) {
                lines[line] = src.substring(lastChange, i);
                // There is no +1 here, because the character that overflowed belongs to the next
                // line.
                lastChange = i;
                i--;
                currentWidth = 0;
                line++;
            }
        }
        // The rest after the last break fills the final slot; with no breaks at all, it is the
        // whole string.
        lines[lines.length - 1] = src.substring(lastChange);

        return lines;
    }

    // *******************************************************
    // *** 数据转换 ***
    // *******************************************************

    /** 读取4字节高位是第一个字节的 int 值. */
    public static long readUInt32(byte b1, byte b2, byte b3, byte b4) {
        // b1 is widened to long before shifting so the top byte cannot make the result negative;
        // bytes FF 00 00 01 give 4278190081.
        return ((long) (b1 & 0xff) << 24) + ((b2 & 0xff) << 16) + ((b3 & 0xff) << 8) + (b4 & 0xff);
    }

    /** 读取3字节高位是第一个字节的 int 值. */
    public static long readUInt24(byte highByte, byte midByte, byte lowByte) {
        // Three bytes fit in 24 bits, so int arithmetic is enough and the result lies between 0
        // and 16777215.
        return ((highByte & 0xff) << 16) + ((midByte & 0xff) << 8) + (lowByte & 0xff);
    }

    /** 读取2字节高位是第一个字节的 short 值. */
    public static short readUInt16(byte high, byte low) {
        // The cast to short turns values above 0x7FFF negative; bytes FF FE give -2.
        return (short) (((high & 0xff) << 8) + (low & 0xff));
    }

    /** 字符转数字方法. */
    public static int[] toIndices(String s) {

        int[] symbols = new int[s.length()];

        for (int i = 0; i < symbols.length; i++) {
            char c = s.charAt(i);
            // Any character not listed leaves its slot at the default 0, the same as '0'.
            switch (c) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    symbols[i] = c - '0';
                    break;
                case '+':
                    symbols[i] = 11;
                    break;
                case '-':
                    symbols[i] = 12;
                    break;
                case '/':
                    symbols[i] = 10;
                    break;
                case '%':
                    symbols[i] = 15;
                    break;
            }
        }
        return symbols;
    }

    // *******************************************************
    // *** 工具方法 ***
    // *******************************************************

    /**
    * 判断当前字符串是否为空白（等于null或空白字符串）.
    */
    public static boolean isBlank(String targetString) {
        if (targetString == null) {
            return true;
        } else if ("".equals(targetString.trim())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断当前字符串是否不为空白（不等于null、也不等于空白字符串）.
     */
    public static boolean isNotBlank(String targetString) {
        if (targetString == null) {
            return false;
        } else if ("".equals(targetString.trim())) {
            return false;
        } else {
            return true;
        }
    }

    /** 线程休眠的方法. */
    public static void sleep(long milliseconds) {
        try {
            // An interruption ends the sleep early and is swallowed, and the thread's interrupt
            // status is left cleared.
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
        }
    }

    /** 根据资源路径返回流. */
    public static DataInputStream openStream(String filePath) {
        DataInputStream dataInputStream = null;

        // Only absolute resource paths are accepted. fail shows the error screen and then returns,
        // so execution continues below.
        if (isBlank(filePath) || !filePath.startsWith("/")) {

            fail("XTools.createStream(String) path error. path = " + filePath);
        }

        try {
            // With a leading '/', getResourceAsStream resolves the path from the classpath root,
            // so the class used to look it up does not affect the result.
            InputStream stream = filePath.getClass().getResourceAsStream(filePath);
            // A missing resource gives null: left unwrapped, the check below reports it.
            if (stream != null) {
                dataInputStream = new DataInputStream(stream);
            }
        } catch (Throwable e) {
            showError("XTools.createStream(String) throw exception. path = " + filePath, e);
        }

        // After the error screen returns, null is handed back to the caller.
        if (dataInputStream == null) {
            fail("XTools.createStream(String) DataInputStream = null. path = " + filePath);
        }

        return dataInputStream;
    }

    /** 从一个有序的字符数组中查找指定的字符. */
    public static int indexOfSorted(char[] sortedArray, char key) {

        int low = 0;
        int high = sortedArray.length - 1;

        while (low <= high) {

            // The unsigned shift halves the sum without going negative even if low + high
            // overflows int. The array must be sorted ascending; with duplicate keys any matching
            // index may come back, and -1 means the key is absent.
            int mid = (low + high) >>> 1;
            if (sortedArray[mid] < key) {
                low = mid + 1;
            } else if (sortedArray[mid] > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    public static void yieldThread() {
        Thread.yield();
    }

    // *******************************************************
    // *** 数据扩充的方法 ***
    // *******************************************************

    /**
     * 是否需要扩充容量, 如果要扩充容量, 则新生成一个数组.
     * 
     * @param d 数组
     * @param require_cap 目标容量
     */
    public static byte[] ensureCapacity(byte[] d, int require_cap) {

        // 没有数组, 生成一个两倍大小的.
        if (d == null) {
            // The new length is twice the requirement, so growth in small steps reallocates less
            // often; a require_cap of 0 gives an empty array.
            return new byte[require_cap << 1];
        }

        // 超过本身能容纳的容量, 生成新的数组.
        if (d.length < require_cap) {
            // Callers must keep the returned array, because growth replaces it. Length 4 with
            // require_cap 5 gives a length-10 array that holds the 4 old entries at the front.
            byte[] oldData = d;
            d = new byte[require_cap << 1];
            System.arraycopy(oldData, 0, d, 0, oldData.length);
        }

        return d;
    }

    /**
     * 是否需要扩充容量, 如果要扩充容量, 则新生成一个数组.
     * 
     * @param d 数组
     * @param require_cap 目标容量
     */
    public static byte[][] ensureCapacity(byte[][] d, int require_cap) {

        // 没有数组, 生成一个两倍大小的.
        if (d == null) {
            return new byte[require_cap << 1][];
        }

        // 超过本身能容纳的容量, 生成新的数组.
        if (d.length < require_cap) {
            byte[][] oldData = d;
            // Only the row references are copied; the old and new arrays share the same rows.
            d = new byte[require_cap << 1][];
            System.arraycopy(oldData, 0, d, 0, oldData.length);
        }

        return d;
    }

    /**
     * 是否需要扩充容量, 如果要扩充容量, 则新生成一个数组.
     * 
     * @param d 数组
     * @param require_cap 目标容量
     */
    public static short[] ensureCapacity(short[] d, int require_cap) {

        // 没有数组, 生成一个两倍大小的.
        if (d == null) {
            return new short[require_cap << 1];
        }

        // 超过本身能容纳的容量, 生成新的数组.
        if (d.length < require_cap) {
            short[] oldData = d;
            d = new short[require_cap << 1];
            System.arraycopy(oldData, 0, d, 0, oldData.length);
        }

        return d;
    }

    /**
     * 是否需要扩充容量, 如果要扩充容量, 则新生成一个数组.
     * 
     * @param d 数组
     * @param require_cap 目标容量
     */
    public static short[][] ensureCapacity(short[][] d, int require_cap) {

        // 没有数组, 生成一个两倍大小的.
        if (d == null) {
            return new short[require_cap << 1][];
        }

        // 超过本身能容纳的容量, 生成新的数组.
        if (d.length < require_cap) {
            short[][] oldData = d;
            // As with the other two-dimensional overloads, the rows are shared rather than copied.
            d = new short[require_cap << 1][];
            System.arraycopy(oldData, 0, d, 0, oldData.length);
        }

        return d;
    }

    /**
     * 是否需要扩充容量, 如果要扩充容量, 则新生成一个数组.
     * 
     * @param d 数组
     * @param require_cap 目标容量
     */
    public static int[][] ensureCapacity(int[][] d, int require_cap) {

        // 没有数组, 生成一个两倍大小的.
        if (d == null) {
            return new int[require_cap << 1][];
        }

        // 超过本身能容纳的容量, 生成新的数组.
        if (d.length < require_cap) {
            int[][] oldData = d;
            d = new int[require_cap << 1][];
            System.arraycopy(oldData, 0, d, 0, oldData.length);
        }

        return d;
    }

    /**
     * 是否需要扩充容量, 如果要扩充容量, 则新生成一个数组.
     * 
     * @param d 数组
     * @param require_cap 目标容量
     */
    public static Object[] ensureCapacity(Object[] d, int require_cap) {

        // 没有数组, 生成一个两倍大小的.
        if (d == null) {
            return new Object[require_cap << 1];
        }

        // 超过本身能容纳的容量, 生成新的数组.
        if (d.length < require_cap) {
            Object[] oldData = d;
            // The new array is a plain Object[], whatever the runtime type of the array passed in.
            d = new Object[require_cap << 1];
            System.arraycopy(oldData, 0, d, 0, oldData.length);
        }

        return d;
    }

    // *******************************************************
    // *** 游戏音乐相关 ***
    // *******************************************************

    /** 设置音量. */
    private static void setVolume(int level) {
        // Without a player nothing is stored, so volume keeps its previous value.
        if (player == null) {
            return;
        }
        // The level is stored before the control lookup, so playCurrent reuses it even when the
        // player exposes no VolumeControl.
        volume = level;

        // 获取音效控制器.
        VolumeControl vol = null;
        Control[] controls = ((Controllable) player).getControls();

        // MicroEmulator's players answer null where MMAPI promises an empty array.
        for (int i = 0; controls != null && i < controls.length; i++) {
            // If several controls match, the last one found is used.
            if (controls[i] instanceof VolumeControl) {
                vol = (VolumeControl) controls[i];
            }
        }

        // 设置音量.
        if (vol != null) {
            // VolumeControl.setLevel works in the range 0 to 100 and clamps values outside it.
            vol.setLevel(level);
        }
    }

    /** 播放当前的音乐. */
    public static void playCurrent() {
        // Replays the last requested track with the stored looping flag and volume; if that track
        // is already running, only the volume is applied again.
        play(currentSoundId, looping, volume);
    }

    /**
     * 以当前音量循环播放游戏默认音乐, 参数未使用.
     */
    public static void playDefault(int volume, boolean looping) {
        play(0, true, GameUtils.volume);
    }

    /**
     * 播放游戏音乐方法. 
     * @param soundID 音乐ID
     * @param looping 循环播放
     * @param level 音量
     */
    private static void play(int soundID, boolean looping, int level) {

        try {
            if (!resourceLoaded) {

                // Only the first int is read, which is the number of entries in the offset table.
                // n offsets bound n-1 tracks, hence the -1.
                DataInputStream is = openStream(soundPath);
                soundCount = is.readInt() - 1;
                is.close();

                // On an IOException the flag stays false, so the next call tries again. soundCount
                // then stays -1, which makes every soundID fail the check below.
                resourceLoaded = true;
            }

        } catch (IOException e) {
            showError("XTools.soundReady() throw exception", e);
        }

        // 判断是否只要播放一首.
        if (soundCount == 1) {
            // With a single track, every request plays it.
            soundID = 0;
        }

        // 判断音乐ID是否正确.
        if (soundID < 0 || soundID > (soundCount - 1)) {
            // fail returns after the error screen, so an invalid ID still reaches the code below.
            fail("XTools.playSound(int,int,int) soundID error. soundID = " + soundID);
        }

        // 重播设置音量.
        if (currentSoundId == soundID && player != null && player.getState() == Player.STARTED) {
            // A track that is already running is left playing, and only its volume changes.
            setVolume(level);
            return;
        }

        try {
            // 播放不同的音乐.
            if (currentSoundId != soundID) {
                // stop closes and nulls the player, so the null check below loads the new track.
                stop();
            }

            // 记录当前音乐.
            currentSoundId = soundID;
            // The requested track and looping flag are recorded before loading, so playCurrent can
            // ask for them again even if loading fails.
            GameUtils.looping = looping;

            // 第一次播放, 加载音乐.
            if (player == null) {
                loadPlayer(currentSoundId);
            }

            // 音乐加载失败, 不播放.
            if (player == null) {
                // loadPlayer swallows its errors and leaves player null when the track cannot be
                // read or decoded.
                return;
            }

            // 设置音量
            setVolume(level);

            // 停止音乐, 以免播放时报错.
            if (player.getState() == Player.STARTED) {
                player.stop();
            }

            // 是否要循环播放.
            if (looping) {
                // A loop count of -1 repeats without end; 1 plays the track once.
                player.setLoopCount(-1);
            } else {
                player.setLoopCount(1);
            }

            // 播放音乐.
            player.start();

        } catch (MediaException e) {
        }
    }

    /** 停止播放音乐. */
    public static void stop() {

        if (player == null) {
            return;
        }

        // A stopped player drops back to the prefetched state, so the next check releases its
        // resources before close.
        if (player.getState() == Player.STARTED) {
            try {
                player.stop();
            } catch (MediaException e) {
            }
        }

        if (player.getState() == Player.PREFETCHED) {
            player.deallocate();
        }

        player.close();
        // Nulling the field makes the next play call build a fresh player.
        player = null;
    }

    private static void loadPlayer(int soundID) {

        DataInputStream is = null;
        try {

            is = openStream(soundPath);
            // The resource starts with a count n, followed by n int offsets. The track bytes come
            // after the table in order, and track i spans offset[i+1] - offset[i] bytes.
            int size = is.readInt();

            // 偏移表, 相邻两项之差为音乐数据长度.
            int[] musicOffset = new int[size];

            for (int i = 0; i < size; i++) {
                musicOffset[i] = is.readInt();
            }

            for (int i = 0; i < size; i++) {
                int len = musicOffset[i + 1] - musicOffset[i];
                if (i < soundID) {
                    // Earlier tracks are skipped by their lengths: with offsets 0, 100, 250, track
                    // 1 skips 100 bytes and reads the next 150.
                    is.skipBytes(len);
                    continue;
                }

                byte[] data = new byte[len];
                is.readFully(data);

                InputStream bais = new ByteArrayInputStream(data);

                player = Manager.createPlayer(bais, "audio/midi");
                bais.close();

                // The player is realized and prefetched before returning, so play only sets the
                // volume and loop count and starts it.
                player.realize();
                player.prefetch();
                // Only the requested track is read; the method returns as soon as its player is
                // built.
                return;
            }

        } catch (MediaException e) {
        } catch (IOException e) {
        } finally {
            // The stream is closed on every path, including after the swallowed exceptions above,
            // which leave player null.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
    }

    // *******************************************************
    // *** 错误处理 ***
    // *******************************************************

    /** 以参数异常显示错误信息. */
    public static void fail(String message) {
        // The exception carries no message, so the screen shows null after the [message] tag.
        showError(message, new IllegalArgumentException());
    }

    /** 在屏幕上显示错误信息, 直到按下返回键. */
    public static void showError(String message, Throwable e) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\u5f88\u62b1\u6b49\uff0c\u6e38\u620f\u53d1\u751f\u4e86\u4e25\u91cd\u9519\u8bef\uff0c\u53ef\u5c06\u4ee5\u4e0b\u4fe1\u606f\u8bb0\u5f55\u4e0b\u6765\u544a\u77e5\u6211\u4eec\uff0c\u6211\u4eec\u4f1a\u5c3d\u5feb\u4e3a\u60a8\u4fee\u590d\u95ee\u9898\u3002");
        // '|' separates the parts because wrapText breaks lines on it.
        buffer.append("|[error] ");
        buffer.append(message);
        if (e != null) {
            buffer.append("|[exception] ");
            buffer.append(e);
            buffer.append("|[message] ");
            buffer.append(e.getMessage());
            e.printStackTrace();
        }

        // The lines are fitted to the screen width minus 15 pixels and are also printed to
        // standard output.
        String[] lines = wrapText(buffer.toString(), '|', GameCanvas.getScreenWidth() - 15);
        for (int i = 0; i < lines.length; i++) {
            System.out.println(lines[i]);
        }

        boolean waiting = true;
        // Blocks the calling thread, redrawing about every 100 ms, until key code 4096 is
        // reported. The method then returns normally, so callers carry on after the screen closes.
        while (waiting) {
            GameCanvas.beginFrameInput();
            PaintContext painter = GameCanvas.getPainter();
            painter.clearScreen(0);
            drawError(painter, lines);
            if (GameCanvas.isKeyPressed(4096)) {
                waiting = false;
            }
            GameCanvas.endFrameInput();
            GameCanvas.repaintNow();
            sleep(100L);
        }
    }

    /** 绘制错误信息和返回提示. */
    private static void drawError(PaintContext painter, String[] lines) {
        painter.setColor(0xFFFFFF);
        for (int i = 0; i < lines.length; i++) {
            // Each line sits the font height plus 3 pixels below the one before, starting 5 pixels
            // from the top.
            painter.drawString(lines[i], 5, 5 + i * (painter.getFont().getHeight() + 3), 20);
        }
        // The prompt is placed 5 pixels above the bottom edge, however many lines are shown.
        painter.drawString("\u8fd4\u56de", 5, GameCanvas.getScreenHeight() - 5, 36);
    }

    /** 游戏中的随机对象. */
    private static Random random = new Random();

    // *******************************************************
    // *** 游戏全局参数配置 ***
    // *******************************************************

    // *** 音频配置 ***

    /** 音量参数 */
    private static int[] volumeCurve = new int[] { 0, 22, 44, 66, 87, 108, 127, 146, 164, 181, 196, 209, 221, 232, 240,
            247, 252, 255, 256 };

    /** 曲目数. */
    private static int soundCount = -1;

    /** 当前播放中的音频ID */
    private static int currentSoundId = 0;

    /** 音量. */
    private static int volume = 50;

    /** 循环播放. */
    private static boolean looping = true;

    /** 音频数据位置. */
    private static String soundPath = "/sound.dat";

    /** 音频播放对象. */
    private static Player player = null;

    /** 是否播放声音. */
    public static boolean soundEnabled = false;

    /** 资源文件是否已经读取 */
    private static boolean resourceLoaded = false;

    static {

        // 0 到 90 度的正弦表 (4096 为 1), 未使用.
        short[] sinTable = { 0, 72, 143, 215, 286, 357, 429, 500, 571, 641, 712, 782, 852, 922, 991, 1061, 1130, 1198,
                1266, 1334, 1401, 1468, 1535, 1601, 1666, 1732, 1796, 1860, 1923, 1986, 2048, 2110, 2171, 2231, 2291,
                2350, 2408, 2466, 2522, 2578, 2633, 2688, 2741, 2794, 2846, 2897, 2947, 2996, 3044, 3092, 3138, 3184,
                3228, 3272, 3314, 3356, 3396, 3436, 3474, 3511, 3548, 3583, 3617, 3650, 3682, 3713, 3742, 3771, 3798,
                3824, 3849, 3873, 3896, 3918, 3938, 3957, 3975, 3992, 4007, 4021, 4034, 4046, 4057, 4066, 4074, 4081,
                4087, 4091, 4094, 4096, 4096 };

        // Static initializers run in textual order, so these lines repeat the values the field
        // declarations above have already set.
        soundCount = -1;
        currentSoundId = 0;
        volume = 50;
        looping = true;

    }

}
