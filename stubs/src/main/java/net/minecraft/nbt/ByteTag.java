// Stand-in for the host game's net.minecraft.nbt.ByteTag: a byte value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private final byte data;
    ByteTag(byte data) { this.data = data; }
    /**
     * Makes a new tag each call; the game returns a cached tag per byte value, so == may fail
     * here.
     */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }
    public static final ByteTag ZERO = new ByteTag((byte) 0), ONE = new ByteTag((byte) 1);
    public static ByteTag valueOf(boolean data) { return data ? ONE : ZERO; }
    @Override public void write(DataOutput output) throws IOException { output.writeByte(data); }
    @Override public byte getId() { return TAG_BYTE; }
    @Override public ByteTag copy() { return this; }
    @Override public int sizeInBytes() { return 9; }
    @Override public long getAsLong() { return (long) data; }
    @Override public int getAsInt() { return (int) data; }
    @Override public short getAsShort() { return (short) data; }
    @Override public byte getAsByte() { return (byte) data; }
    @Override public double getAsDouble() { return data; }
    @Override public float getAsFloat() { return (float) data; }
    @Override public Number getAsNumber() { return data; }
    @Override public String getAsString() { return String.valueOf(data) + "b"; }
    @Override public boolean equals(Object o) { return o instanceof ByteTag t && t.data == data; }
    @Override public int hashCode() { return data; }
}
