// Stand-in for the host game's net.minecraft.nbt.FloatTag: a float value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    private final float data;
    FloatTag(float data) { this.data = data; }
    public static FloatTag valueOf(float data) { return new FloatTag(data); }
    public static final FloatTag ZERO = new FloatTag(0.0F);
    @Override public void write(DataOutput output) throws IOException { output.writeFloat(data); }
    @Override public byte getId() { return TAG_FLOAT; }
    @Override public FloatTag copy() { return this; }
    @Override public int sizeInBytes() { return 12; }
    @Override public long getAsLong() { return (long) data; }
    @Override public int getAsInt() { return (int) Math.floor(data); }
    /**
     * This cast and the byte one below truncate toward zero; the game floors first, so -1.5f gives
     * -1 here but -2 there.
     */
    @Override public short getAsShort() { return (short) data; }
    @Override public byte getAsByte() { return (byte) data; }
    @Override public double getAsDouble() { return data; }
    @Override public float getAsFloat() { return (float) data; }
    @Override public Number getAsNumber() { return data; }
    @Override public String getAsString() { return String.valueOf(data) + "f"; }
    @Override public boolean equals(Object o) { return o instanceof FloatTag t && Float.compare(t.data, data) == 0; }
    @Override public int hashCode() { return Float.hashCode(data); }
}
