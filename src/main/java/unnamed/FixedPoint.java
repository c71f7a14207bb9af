/*
 * Converts between longs and 24-bit fixed-point values, where the low 24 bits hold the fraction
 * and 1.0 is 1 << 24. parseFixed reads decimal text, fromInt shifts an integer up, and round adds
 * one half through addHalf before shifting back down.
 */
package unnamed;

/** 24位定点小数计算工具类 */
public final class FixedPoint {

    /** 24位定点数表示的 e 的 0 到 4 次幂 */
    private static final long[] SCALE_TABLE = new long[] { 16777216L, 45605201L, 123967790L, 336979391L, 916004956L };

    /** 去掉定点数精度 (四舍五入), 返回一个整数值. */
    public static long round(long value) {
        if (value < 0) {
            // The magnitude is rounded and the sign restored, so halves go away from zero: 2.5
            // gives 3 and -2.5 gives -3.
            return -(addHalf(-value, 0) >> 24);
        }
        return addHalf(value, 0) >> 24;
    }

    /** 生成一个24位定点数. */
    public static long fromInt(long value) {

        value <<= 24;
        return value;
    }

    /** 创建一个24位定点小数. */
    public static long parseFixed(String str) {

        long value = 0;
        int idx = 0;
        if (str.charAt(0) == '-') {
            idx++;
        }

        // 生成小数点后位数字符串
        String decimalString = "-1";

        // 转小数部分.
        int position = str.indexOf('.');
        if (position >= 0) {
            decimalString = str.substring(position + 1, str.length());
            // The fraction is padded or cut to eight digits so that it counts hundred-millionths;
            // "1.5" gives "50000000".
            while (decimalString.length() < 8) {
                decimalString = decimalString + "0";
            }

            if (decimalString.length() > 8) {
                decimalString = decimalString.substring(0, 8);
            }
        }

        // 整数位
        else {
            // Without a point, "-1" is kept so that the +1 below makes the fraction 0.
            position = str.length();
        }

        // 转整数部分.
        if (idx != position) {
            value = Long.parseLong(str.substring(idx, position));
        }

        // 精度计算, 根据24位小数精度计算, 并根据8位小数调整.
        value <<= 24;
        // For "1.5": (50000001 << 24) / 100000000 = 8388608, and adding 1 << 24 gives 25165824,
        // which is 1.5.
        value += (((Long.parseLong(decimalString) + 1) << 24) / 100000000L);

        // 负数转换.
        if (idx == 1) {
            value = -value;
        }

        return value;
    }

    /**
     * 在 x 上加上定点数 0.5 (x 为负时减去), 用于四舍五入. y 未使用.
     */
    private static long addHalf(long x, int y) {

        // 除数
        long divisor = 10;

        // 被除数
        long dividend = 5;

        // A negative result flag
        boolean negative = false;

        long result;
        int shift = 24;

        long d = divisor << 24;
        long n = dividend << 24;

        int ip = (int) (d >> 24);
        // With divisor 10 and dividend 5, the low 24 bits of d are zero, so result is (5 << 24) /
        // 10 = 8388608, which is 0.5.
        if (d == 0x1000000) {
            result = n;
        } else if ((d & 0xFFFFFF) == 0) {
            result = n / ip;
        } else {
            if (n < 0 && d > 0 || n > 0 && d < 0) {
                negative = true;
            }

            if (n < 0) {
                n = -n;
            }

            if (d < 0) {
                d = -d;
            }

            while ((n >= d ? n : d) >= 1L << 63 - shift) {
                n >>= 1;
                d >>= 1;
                --shift;
            }

            result = (n << shift) / d << 24 - shift;
            if (negative) {
                result = -result;
            }
        }

        // 按 x 的符号调整偏移
        long offset = result;
        if (x < 0) {
            offset = -offset;
        }

        return x + offset;
    }

}
