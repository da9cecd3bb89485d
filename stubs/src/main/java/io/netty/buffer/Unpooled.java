// Stand-in for Netty's io.netty.buffer.Unpooled: makes new heap buffers.
package io.netty.buffer;

public final class Unpooled {
    private Unpooled() {}

    public static ByteBuf buffer() { return new ByteBuf() {}; }

    public static ByteBuf buffer(int initialCapacity) { return buffer(); }

    public static ByteBuf wrappedBuffer(byte[] bytes) { return buffer().writeBytes(bytes); }
}
