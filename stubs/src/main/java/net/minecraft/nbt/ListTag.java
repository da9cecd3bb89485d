// Stand-in for the host game's net.minecraft.nbt.ListTag: a list of tags that share one type id.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() { this(new ArrayList<>(), TAG_END); }
    ListTag(List<Tag> list, byte type) { this.list = list; this.type = type; }

    public byte getElementType() { return type; }
    private boolean accepts(Tag tag) {
        if (tag.getId() == TAG_END) return false;
        if (type == TAG_END) { type = tag.getId(); return true; }
        return type == tag.getId();
    }
    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int index, Tag tag) {
        Tag old = get(index);
        if (!setTag(index, tag)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        return old;
    }
    @Override public void add(int index, Tag tag) {
        if (!addTag(index, tag)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }
    public boolean setTag(int index, Tag tag) { if (!accepts(tag)) return false; list.set(index, tag); return true; }
    public boolean addTag(int index, Tag tag) { if (!accepts(tag)) return false; list.add(index, tag); return true; }
    @Override public Tag remove(int index) { Tag old = list.remove(index); if (list.isEmpty()) type = TAG_END; return old; }
    @Override public void clear() { list.clear(); type = TAG_END; }

    public CompoundTag getCompound(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag t ? t : new CompoundTag(); }
    public ListTag getList(int i) { return i >= 0 && i < size() && get(i) instanceof ListTag t ? t : new ListTag(); }
    public short getShort(int i) { return i >= 0 && i < size() && get(i) instanceof ShortTag t ? t.getAsShort() : 0; }
    public int getInt(int i) { return i >= 0 && i < size() && get(i) instanceof IntTag t ? t.getAsInt() : 0; }
    public int[] getIntArray(int i) { return i >= 0 && i < size() && get(i) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0]; }
    public long[] getLongArray(int i) { return i >= 0 && i < size() && get(i) instanceof LongArrayTag t ? t.getAsLongArray() : new long[0]; }
    public double getDouble(int i) { return i >= 0 && i < size() && get(i) instanceof DoubleTag t ? t.getAsDouble() : 0.0; }
    public float getFloat(int i) { return i >= 0 && i < size() && get(i) instanceof FloatTag t ? t.getAsFloat() : 0.0F; }
    public String getString(int i) {
        if (i < 0 || i >= size()) return "";
        Tag tag = get(i);
        return tag.getId() == TAG_STRING ? tag.getAsString() : tag.toString();
    }

    @Override public void write(DataOutput output) throws IOException {
        type = list.isEmpty() ? TAG_END : list.get(0).getId();
        output.writeByte(type);
        output.writeInt(list.size());
        for (Tag tag : list) tag.write(output);
    }
    @Override public byte getId() { return TAG_LIST; }
    @Override public ListTag copy() {
        List<Tag> copy = new ArrayList<>(list.size());
        for (Tag tag : list) copy.add(tag.copy());
        return new ListTag(copy, type);
    }
    @Override public int sizeInBytes() { int size = 37 + 4 * list.size(); for (Tag tag : list) size += tag.sizeInBytes(); return size; }
    @Override public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) out.append(i == 0 ? "" : ",").append(list.get(i));
        return out.append(']').toString();
    }
    @Override public boolean equals(Object o) { return this == o || o instanceof ListTag t && list.equals(t.list); }
    @Override public int hashCode() { return list.hashCode(); }
}
