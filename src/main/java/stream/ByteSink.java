/*
 * Declares a sink that is also a WritableByteChannel, exposing its Buffer and typed writes for
 * bytes, numbers, byte sequences and UTF-8 text.
 */
package stream;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

public interface ByteSink extends Sink, WritableByteChannel {
    Buffer buffer();

    ByteSink emit() throws IOException;

    ByteSink emitCompleteSegments() throws IOException;

    @Override
    void flush() throws IOException;

    /**
     * The write methods return a ByteSink, so calls can be chained.
     */
    ByteSink write(byte[] source) throws IOException;

    ByteSink write(byte[] source, int offset, int byteCount) throws IOException;

    long writeAll(Source source) throws IOException;

    ByteSink writeByte(int value) throws IOException;

    ByteSink writeDecimalLong(long value) throws IOException;

    ByteSink writeHexadecimalLong(long value) throws IOException;

    ByteSink writeByteString(ByteSequence bytes) throws IOException;

    ByteSink writeInt(int value) throws IOException;

    ByteSink writeShort(int value) throws IOException;

    ByteSink writeUtf8(String string) throws IOException;
}
