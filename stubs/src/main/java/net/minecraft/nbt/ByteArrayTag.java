// Stand-in for the host game's net.minecraft.nbt.ByteArrayTag: an array of byte values.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Only a Tag here; the game's class is a CollectionTag, a List of ByteTag, so this stub lacks add,
 * set and iteration.
 */
public final class ByteArrayTag implements Tag {
    private byte[] data;
    public ByteArrayTag(byte[] data) { this.data = data; }
    public ByteArrayTag(java.util.List<Byte> data) {
        this.data = new byte[data.size()];
        for (int i = 0; i < this.data.length; i++) this.data[i] = data.get(i).byteValue();
    }
    public byte[] getAsByteArray() { return data; }
    public int size() { return data.length; }
    public ByteTag get(int index) { return ByteTag.valueOf(data[index]); }
    @Override public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (byte v : data) output.writeByte(v);
    }
    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public ByteArrayTag copy() { return new ByteArrayTag(data.clone()); }
    @Override public int sizeInBytes() { return 24 + 1 * data.length; }
    @Override public String toString() {
        StringBuilder out = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) out.append(i == 0 ? "" : ",").append(data[i]).append("B");
        return out.append(']').toString();
    }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
