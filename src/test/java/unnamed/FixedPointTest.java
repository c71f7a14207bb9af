/*
 * Checks that parseFixed agrees with fromInt and with powers of two, that fraction digits after
 * the eighth are dropped, and that round sends halves away from zero.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedPointTest {

    @Test
    public void decimalsBecomeTwentyFourBitFixedPointAndRoundGoesHalfAwayFromZero() {
        assertEquals(FixedPoint.fromInt(3), FixedPoint.parseFixed("3"));
        // 0.25 is 2 to the 22, so one unit is 1 << 24, and -1.5 is that unit plus half of it,
        // negated.
        assertEquals(1L << 22, FixedPoint.parseFixed("0.25"));
        assertEquals(-(FixedPoint.fromInt(1) + (1L << 23)), FixedPoint.parseFixed("-1.5"));
        // eight fraction digits at most: the ninth is dropped
        assertEquals(FixedPoint.parseFixed("1.12345678"), FixedPoint.parseFixed("1.123456789"));
        assertEquals(3, FixedPoint.round(FixedPoint.parseFixed("2.5")));
        assertEquals(-3, FixedPoint.round(FixedPoint.parseFixed("-2.5")));
        assertEquals(3, FixedPoint.round(FixedPoint.parseFixed("3.49")));
    }
}
