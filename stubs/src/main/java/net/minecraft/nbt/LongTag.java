// Stand-in for the host game's net.minecraft.nbt.LongTag: a long value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    private final long data;
    LongTag(long data) { this.data = data; }
    /**
     * Always makes a new tag; the game caches tags for -128 to 1024, so == on equal small values
     * behaves differently.
     */
    public static LongTag valueOf(long data) { return new LongTag(data); }
    @Override public void write(DataOutput output) throws IOException { output.writeLong(data); }
    @Override public byte getId() { return TAG_LONG; }
    @Override public LongTag copy() { return this; }
    @Override public int sizeInBytes() { return 16; }
    @Override public long getAsLong() { return (long) data; }
    @Override public int getAsInt() { return (int) data; }
    @Override public short getAsShort() { return (short) data; }
    @Override public byte getAsByte() { return (byte) data; }
    @Override public double getAsDouble() { return data; }
    @Override public float getAsFloat() { return (float) data; }
    @Override public Number getAsNumber() { return data; }
    @Override public String getAsString() { return String.valueOf(data) + "L"; }
    @Override public boolean equals(Object o) { return o instanceof LongTag t && t.data == data; }
    @Override public int hashCode() { return Long.hashCode(data); }
}
