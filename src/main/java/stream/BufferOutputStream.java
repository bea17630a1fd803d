/*
 * Adapts OutputStream writes onto a Buffer; flush and close do nothing, so the stream stays usable
 * after close.
 */
package stream;

import java.io.OutputStream;

public final class BufferOutputStream extends OutputStream {
    public final Buffer buffer;

    public BufferOutputStream(Buffer buffer) {
        this.buffer = buffer;
    }

    public final void write(int i) {
        // Only the low 8 bits are kept, e.g. 0x1FF writes 0xFF.
        this.buffer.appendByte((byte) i);
    }

    public final void write(byte[] data, int offset, int byteCount) {
        this.buffer.writeBytes(data, offset, byteCount);
    }

    public final void flush() {
    }

    public final void close() {
    }

    public final String toString() {
        return this.buffer + ".outputStream()";
    }
}
