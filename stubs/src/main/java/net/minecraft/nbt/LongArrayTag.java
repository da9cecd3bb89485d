// Stand-in for the host game's net.minecraft.nbt.LongArrayTag: an array of long values.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Only a Tag here; the game's class is a CollectionTag, a List of LongTag, so this stub lacks add,
 * set and iteration.
 */
public final class LongArrayTag implements Tag {
    private long[] data;
    public LongArrayTag(long[] data) { this.data = data; }
    public LongArrayTag(java.util.List<Long> data) {
        this.data = new long[data.size()];
        for (int i = 0; i < this.data.length; i++) this.data[i] = data.get(i).longValue();
    }
    public long[] getAsLongArray() { return data; }
    public int size() { return data.length; }
    public LongTag get(int index) { return LongTag.valueOf(data[index]); }
    @Override public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (long v : data) output.writeLong(v);
    }
    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public LongArrayTag copy() { return new LongArrayTag(data.clone()); }
    @Override public int sizeInBytes() { return 24 + 8 * data.length; }
    @Override public String toString() {
        StringBuilder out = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) out.append(i == 0 ? "" : ",").append(data[i]).append("L");
        return out.append(']').toString();
    }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
