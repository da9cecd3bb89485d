// Stand-in for the host game's net.minecraft.nbt.DoubleTag: a double value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double data;
    DoubleTag(double data) { this.data = data; }
    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }
    public static final DoubleTag ZERO = new DoubleTag(0.0);
    @Override public void write(DataOutput output) throws IOException { output.writeDouble(data); }
    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public DoubleTag copy() { return this; }
    @Override public int sizeInBytes() { return 16; }
    /**
     * Truncates toward zero, as the short and byte casts below do; the game floors, so -1.5 gives
     * -1 here, -2 there.
     */
    @Override public long getAsLong() { return (long) data; }
    @Override public int getAsInt() { return (int) Math.floor(data); }
    @Override public short getAsShort() { return (short) data; }
    @Override public byte getAsByte() { return (byte) data; }
    @Override public double getAsDouble() { return data; }
    @Override public float getAsFloat() { return (float) data; }
    @Override public Number getAsNumber() { return data; }
    @Override public String getAsString() { return String.valueOf(data) + "d"; }
    @Override public boolean equals(Object o) { return o instanceof DoubleTag t && Double.compare(t.data, data) == 0; }
    @Override public int hashCode() { return Double.hashCode(data); }
}
