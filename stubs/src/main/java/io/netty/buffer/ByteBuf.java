// Stand-in for Netty's io.netty.buffer.ByteBuf (Netty is not on the classpath): a growable byte buffer with reader and writer indexes.
package io.netty.buffer;

import java.nio.charset.Charset;
import java.util.Arrays;

public abstract class ByteBuf {
    /** The bytes and indexes; buffers that wrap another buffer share its store. */
    protected static final class Store {
        byte[] data = new byte[64];
        int readerIndex;
        int writerIndex;
    }

    protected final Store store;

    protected ByteBuf() { this.store = new Store(); }

    /**
     * The new buffer shares the indexes as well as the bytes, so reading one moves the other;
     * Netty's derived buffers share only the content.
     */
    protected ByteBuf(ByteBuf source) { this.store = source.store; }

    private void ensureWritable(int length) {
        if (store.writerIndex + length > store.data.length) {
            store.data = Arrays.copyOf(store.data, Math.max(store.data.length * 2, store.writerIndex + length));
        }
    }

    private int take(int length) {
        if (store.readerIndex + length > store.writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + store.readerIndex + ") + length(" + length + ") exceeds writerIndex(" + store.writerIndex + ")");
        }
        int at = store.readerIndex;
        store.readerIndex += length;
        return at;
    }

    public int readerIndex() { return store.readerIndex; }

    /**
     * Any index is taken here; Netty throws IndexOutOfBoundsException when it is negative or past
     * the writer index.
     */
    public ByteBuf readerIndex(int index) { store.readerIndex = index; return this; }

    public int writerIndex() { return store.writerIndex; }

    /**
     * Also unchecked; Netty throws when the index is below the reader index or above the capacity.
     */
    public ByteBuf writerIndex(int index) { store.writerIndex = index; return this; }

    public int readableBytes() { return store.writerIndex - store.readerIndex; }

    public boolean isReadable() { return readableBytes() > 0; }

    public boolean isReadable(int size) { return readableBytes() >= size; }

    public ByteBuf clear() { store.readerIndex = 0; store.writerIndex = 0; return this; }

    public ByteBuf skipBytes(int length) { take(length); return this; }

    public byte getByte(int index) { return store.data[index]; }

    public byte readByte() { return store.data[take(1)]; }

    public short readUnsignedByte() { return (short) (readByte() & 0xFF); }

    public boolean readBoolean() { return readByte() != 0; }

    public short readShort() { return (short) ((readUnsignedByte() << 8) | readUnsignedByte()); }

    public int readUnsignedShort() { return readShort() & 0xFFFF; }

    public int readMedium() { return (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte(); }

    public int readInt() { return (readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte(); }

    public long readLong() { return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL); }

    public float readFloat() { return Float.intBitsToFloat(readInt()); }

    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    public char readChar() { return (char) readShort(); }

    public ByteBuf readBytes(byte[] destination) { return readBytes(destination, 0, destination.length); }

    public ByteBuf readBytes(byte[] destination, int offset, int length) {
        System.arraycopy(store.data, take(length), destination, offset, length);
        return this;
    }

    public ByteBuf readBytes(int length) {
        ByteBuf copy = Unpooled.buffer(length);
        copy.writeBytes(store.data, take(length), length);
        return copy;
    }

    public ByteBuf writeByte(int value) {
        ensureWritable(1);
        store.data[store.writerIndex++] = (byte) value;
        return this;
    }

    public ByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }

    public ByteBuf writeShort(int value) { return writeByte(value >> 8).writeByte(value); }

    public ByteBuf writeMedium(int value) { return writeByte(value >> 16).writeByte(value >> 8).writeByte(value); }

    public ByteBuf writeInt(int value) { return writeByte(value >>> 24).writeByte(value >>> 16).writeByte(value >>> 8).writeByte(value); }

    public ByteBuf writeLong(long value) { return writeInt((int) (value >>> 32)).writeInt((int) value); }

    public ByteBuf writeFloat(float value) { return writeInt(Float.floatToIntBits(value)); }

    public ByteBuf writeDouble(double value) { return writeLong(Double.doubleToLongBits(value)); }

    public ByteBuf writeChar(int value) { return writeShort(value); }

    public ByteBuf writeBytes(byte[] source) { return writeBytes(source, 0, source.length); }

    public ByteBuf writeBytes(byte[] source, int offset, int length) {
        ensureWritable(length);
        System.arraycopy(source, offset, store.data, store.writerIndex, length);
        store.writerIndex += length;
        return this;
    }

    /** Moves all readable bytes of the source into this buffer. */
    public ByteBuf writeBytes(ByteBuf source) {
        int length = source.readableBytes();
        writeBytes(source.store.data, source.take(length), length);
        return this;
    }

    public int writeCharSequence(CharSequence sequence, Charset charset) {
        byte[] bytes = sequence.toString().getBytes(charset);
        writeBytes(bytes);
        return bytes.length;
    }

    public CharSequence readCharSequence(int length, Charset charset) {
        return new String(store.data, take(length), length, charset);
    }

    /** The readable bytes, copied. */
    public byte[] array() { return Arrays.copyOfRange(store.data, store.readerIndex, store.writerIndex); }

    public ByteBuf copy() {
        ByteBuf copy = Unpooled.buffer(readableBytes());
        copy.writeBytes(store.data, store.readerIndex, readableBytes());
        return copy;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "(ridx: " + store.readerIndex + ", widx: " + store.writerIndex + ")"; }
}
