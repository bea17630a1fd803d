/*
 * Declares a source that is also a ReadableByteChannel, with reads of fixed-width integers,
 * decimal numbers, lines, UTF-8 and charset text, byte arrays and byte sequences, plus peek, skip
 * and an InputStream view.
 */
package stream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface ByteSource extends Source, ReadableByteChannel {
    /**
     * Marked deprecated, with getBuffer declared alongside it.
     */
    @Deprecated
    Buffer buffer();

    ByteSequence readByteSequence(long byteCount) throws IOException;

    /**
     * request answers with a boolean, whereas require returns nothing and can signal only through
     * its IOException.
     */
    boolean request(long byteCount) throws IOException;

    int select(SelectOptions options) throws IOException;

    String readLine() throws IOException;

    byte[] readByteArray() throws IOException;

    Buffer getBuffer();

    InputStream inputStream();

    boolean exhausted() throws IOException;

    byte[] readByteArray(long byteCount) throws IOException;

    long readDecimalLong() throws IOException;

    String readUtf8(long byteCount) throws IOException;

    long readAll(Buffer sink) throws IOException;

    PeekSource peek();

    void require(long byteCount) throws IOException;

    byte readByte() throws IOException;

    void readFully(byte[] sink) throws IOException;

    int readInt() throws IOException;

    long readLong() throws IOException;

    short readShort() throws IOException;

    void skip(long byteCount) throws IOException;

    void readFully(Buffer sink, long byteCount) throws IOException;

    long bytesAvailable() throws IOException;

    String readString(Charset charset) throws IOException;
}
