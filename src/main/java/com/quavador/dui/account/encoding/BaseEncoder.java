/*
 * Base for encoders that turn bytes into text line by line: encodeStream reads up to bytesPerLine
 * bytes per block, hands each block to the subclass's encodeAtom in bytesPerAtom pieces, and
 * writes a line break after each full line. encodeAtom and newLine write through the shared out
 * stream, so setOutput must run first; encodeStream does this. encode runs the stream over a byte
 * array and reads the result as ISO-8859-1.
 */
package com.quavador.dui.account.encoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class BaseEncoder {
    protected PrintStream out;

    protected abstract int bytesPerAtom();

    protected abstract int bytesPerLine();

    protected void encodeBufferEnd(OutputStream stream) {
    }

    protected void encodeLinePrefix(OutputStream stream, int length) {
    }

    protected abstract void encodeAtom(OutputStream stream, byte[] data, int offset, int length) throws IOException;

    protected void newLine(OutputStream stream) {
        this.out.println();
    }

    /**
     * Returns how many bytes were read before end of stream; a count below buffer.length marks the
     * last block.
     */
    protected int readBlock(InputStream input, byte[] buffer) throws IOException {
        for(int i = 0; i < buffer.length; ++i) {
            int read = input.read();
            if (read == -1) {
                return i;
            }

            buffer[i] = (byte)read;
        }

        return buffer.length;
    }

    public String encode(byte[] data) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ByteArrayInputStream input = new ByteArrayInputStream(data);

        try {
            this.encodeStream(input, output);
            return output.toString("8859_1");
        } catch (Exception e) {
            // Any failure is rethrown as an Error with a fixed message.
            throw new Error("CharacterEncoder.encode internal error");
        }
    }

    public void encodeStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[this.bytesPerLine()];
        this.setOutput(output);

        int length;
        do {
            length = this.readBlock(input, buffer);
            if (length == 0) {
                break;
            }

            this.encodeLinePrefix(output, length);

            // The final atom may be short: with 3-byte atoms and 10 bytes, offsets 0, 3 and 6 get
            // 3 bytes and offset 9 gets 1.
            for(int offset = 0; offset < length; offset += this.bytesPerAtom()) {
                if (this.bytesPerAtom() + offset <= length) {
                    this.encodeAtom(output, buffer, offset, this.bytesPerAtom());
                } else {
                    this.encodeAtom(output, buffer, offset, length - offset);
                }
            }

            // A short block ends the output without a line break; if the data fills the last line
            // exactly, newLine runs and the next read returns 0.
            if (length < this.bytesPerLine()) {
                break;
            }

            this.newLine(output);
        } while(length != 0);

        this.encodeBufferEnd(output);
    }

    protected void setOutput(OutputStream stream) {
        this.out = new PrintStream(stream);
    }
}
