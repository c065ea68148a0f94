/*
 * Converts long and double values to and from 8-byte big-endian arrays through ByteBuffer. The
 * double form is its IEEE 754 bit pattern, and reads use only the first 8 bytes.
 */
package com.mitano.seastar.libs.sscommonlibs.tools;

import java.nio.ByteBuffer;

/**
 * 数字与8字节数组(大端)的转换
 */
public class NumberHelper {

    public static long bytesToLong(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getLong();
    }

    public static byte[] longToBytes(long l) {
        return ByteBuffer.allocate(Long.BYTES).putLong(l).array();
    }

    public static double byteToDouble(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getDouble();
    }

    public static byte[] doubleToByte(double d) {
        return ByteBuffer.allocate(Double.BYTES).putDouble(d).array();
    }
}
