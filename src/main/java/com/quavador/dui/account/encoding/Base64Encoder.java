/*
 * Supplies BaseEncoder with the Base64 atom size, line size and the mapping of one group of up to
 * three bytes to four characters.
 */
package com.quavador.dui.account.encoding;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 with the standard alphabet and '=' padding, 57 bytes (76 characters) per line.
 */
public class Base64Encoder extends BaseEncoder {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    @Override
    protected int bytesPerAtom() {
        return 3;
    }

    @Override
    protected int bytesPerLine() {
        return 57;
    }

    /**
     * length is 1 to 3; a short atom is padded with '='.
     */
    @Override
    protected void encodeAtom(OutputStream stream, byte[] data, int offset, int length) throws IOException {
        // & 0xff makes each byte unsigned; a byte of -1 would otherwise give a negative index.
        int b0 = data[offset] & 0xff;
        int b1 = length > 1 ? data[offset + 1] & 0xff : 0;
        int b2 = length > 2 ? data[offset + 2] & 0xff : 0;
        // Example with bytes 77, 97, 110: indices 19, 22, 5, 46 give "TWFu"; a lone 77 gives
        // "TQ==".
        stream.write(ALPHABET[b0 >> 2]);
        stream.write(ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)]);
        stream.write(length > 1 ? ALPHABET[((b1 & 0x0f) << 2) | (b2 >> 6)] : '=');
        stream.write(length > 2 ? ALPHABET[b2 & 0x3f] : '=');
    }
}
