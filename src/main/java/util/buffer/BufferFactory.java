/*
 * Returns a fresh heap ByteBuffer with zero capacity, so it holds no bytes.
 */
package util.buffer;

import java.nio.ByteBuffer;

public class BufferFactory {

    public static ByteBuffer allocateEmpty() {
        return ByteBuffer.allocate(0);
    }
}
