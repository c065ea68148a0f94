/*
 * Round-trips values through NumberHelper. Eight bytes must read as one big-endian long and write
 * back unchanged, and a double's bytes must equal its raw IEEE 754 bits and decode to the same
 * value.
 */
package com.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mitano.seastar.libs.sscommonlibs.tools.NumberHelper;

import org.junit.Test;

public class ConversionTest {

    @Test
    public void longAndDoubleSurviveTheTripThroughBytes() {
        com.test.Test.main(new String[0]);
        byte[] bytes = {1, 1, 1, 1, 3, 4, 5, 2};
        long l = NumberHelper.bytesToLong(bytes);
        // Big-endian means the first byte is the most significant, so {1,1,1,1,3,4,5,2} reads as
        // 0x0101010103040502.
        assertEquals(0x0101010103040502L, l);
        assertArrayEquals(bytes, NumberHelper.longToBytes(l));
        double d = 10333.322222222;
        assertEquals(Double.doubleToLongBits(d), NumberHelper.bytesToLong(NumberHelper.doubleToByte(d)));
        assertEquals(d, NumberHelper.byteToDouble(NumberHelper.doubleToByte(d)), 0);
    }
}
