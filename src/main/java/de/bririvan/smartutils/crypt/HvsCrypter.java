/*
 * Flips every bit of each byte in a buffer's backing array, except carriage return, line feed and
 * their bit-flipped forms (CR_N, LF_N), which pass through unchanged so line breaks stay where
 * they were. encode and decode share the same invert loop, so either one undoes the other.
 */
package de.bririvan.smartutils.crypt;

import java.nio.ByteBuffer;

public class HvsCrypter {

    private static final byte CR   =  13; // Carriage Return
    private static final byte CR_N = -14;
    private static final byte LF   =  10; // Line Feed
    private static final byte LF_N = -11;

    public static ByteBuffer encode(ByteBuffer data){
        ByteBuffer bb = ByteBuffer.allocate(data.array().length);
        for(byte b :data.array()) {
            b = invert(b);
            bb.put(b);
        }
        return bb;
    }

    public static ByteBuffer decode(ByteBuffer data) {
        ByteBuffer bb = ByteBuffer.allocate(data.array().length);
        for(byte b :data.array()) {
            b = invert(b);
            bb.put(b);
        }
        return bb;
    }

    public static byte invert(byte b) {
        if(b == CR
            || b == CR_N
            || b == LF
            || b == LF_N) return b;
        return (byte) (b ^ 0xFF);
    }
}
