// Stand-in for the host game's net.minecraft.nbt.NbtOps: DynamicOps over NBT tags, so codecs read and write tags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    @Override public Tag empty() { return EndTag.INSTANCE; }
    @Override public <U> U convertTo(DynamicOps<U> out, Tag input) {
        return switch (input.getId()) {
            case Tag.TAG_END -> out.empty();
            case Tag.TAG_BYTE -> out.createByte(((NumericTag) input).getAsByte());
            case Tag.TAG_SHORT -> out.createShort(((NumericTag) input).getAsShort());
            case Tag.TAG_INT -> out.createInt(((NumericTag) input).getAsInt());
            case Tag.TAG_LONG -> out.createLong(((NumericTag) input).getAsLong());
            case Tag.TAG_FLOAT -> out.createFloat(((NumericTag) input).getAsFloat());
            case Tag.TAG_DOUBLE -> out.createDouble(((NumericTag) input).getAsDouble());
            case Tag.TAG_BYTE_ARRAY -> out.createByteList(ByteBuffer.wrap(((ByteArrayTag) input).getAsByteArray()));
            case Tag.TAG_STRING -> out.createString(input.getAsString());
            case Tag.TAG_LIST -> convertList(out, input);
            case Tag.TAG_COMPOUND -> convertMap(out, input);
            case Tag.TAG_INT_ARRAY -> out.createIntList(Arrays.stream(((IntArrayTag) input).getAsIntArray()));
            case Tag.TAG_LONG_ARRAY -> out.createLongList(Arrays.stream(((LongArrayTag) input).getAsLongArray()));
            default -> throw new IllegalStateException("Unknown tag type: " + input);
        };
    }
    @Override public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number");
    }
    @Override public Tag createNumeric(Number v) { return DoubleTag.valueOf(v.doubleValue()); }
    @Override public Tag createByte(byte v) { return ByteTag.valueOf(v); }
    @Override public Tag createShort(short v) { return ShortTag.valueOf(v); }
    @Override public Tag createInt(int v) { return IntTag.valueOf(v); }
    @Override public Tag createLong(long v) { return LongTag.valueOf(v); }
    @Override public Tag createFloat(float v) { return FloatTag.valueOf(v); }
    @Override public Tag createDouble(double v) { return DoubleTag.valueOf(v); }
    @Override public Tag createBoolean(boolean v) { return ByteTag.valueOf(v); }
    @Override public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string");
    }
    @Override public Tag createString(String v) { return StringTag.valueOf(v); }

    @Override public DataResult<Tag> mergeToList(Tag list, Tag value) {
        // Byte, int and long array tags are rejected here, while the game's NbtOps also merges
        // values into them; only a list or the end tag gets past this check.
        if (!(list instanceof ListTag) && list.getId() != Tag.TAG_END) return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        ListTag out = list instanceof ListTag l ? l.copy() : new ListTag();
        if (!out.addTag(out.size(), value)) return DataResult.error(() -> "Mixed list element types: " + value, list);
        return DataResult.success(out);
    }
    @Override public DataResult<Tag> mergeToList(Tag list, List<Tag> values) {
        DataResult<Tag> result = DataResult.success(list);
        for (Tag value : values) result = result.flatMap(current -> mergeToList(current, value));
        return result;
    }
    @Override public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && map.getId() != Tag.TAG_END) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        if (!(key instanceof StringTag)) return DataResult.error(() -> "key is not a string: " + key, map);
        CompoundTag out = map instanceof CompoundTag c ? c.copy() : new CompoundTag();
        out.put(key.getAsString(), value);
        return DataResult.success(out);
    }
    @Override public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(c.getAllKeys().stream().map(k -> Pair.of(createString(k), c.get(k))));
    }
    @Override public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag out = new CompoundTag();
        map.forEach(p -> out.put(p.getFirst().getAsString(), p.getSecond()));
        return out;
    }
    @Override public DataResult<Stream<Tag>> getStream(Tag input) {
        // The game unwraps compounds whose single entry has the empty name; this stub streams
        // elements as stored, so a mixed list made by createList reads back as wrapped compounds.
        if (input instanceof ListTag l) return DataResult.success(new ArrayList<>(l).stream());
        if (input instanceof ByteArrayTag a) return DataResult.success(IntStream.range(0, a.size()).mapToObj(a::get));
        if (input instanceof IntArrayTag a) return DataResult.success(IntStream.range(0, a.size()).mapToObj(a::get));
        if (input instanceof LongArrayTag a) return DataResult.success(IntStream.range(0, a.size()).mapToObj(a::get));
        return DataResult.error(() -> "Not a list");
    }
    @Override public Tag createList(Stream<Tag> input) {
        List<Tag> tags = input.toList();
        ListTag out = new ListTag();
        if (tags.isEmpty()) return out;
        byte type = tags.get(0).getId();
        boolean same = tags.stream().allMatch(t -> t.getId() == type);
        if (same && type == Tag.TAG_BYTE) { byte[] v = new byte[tags.size()]; for (int i = 0; i < v.length; i++) v[i] = ((NumericTag) tags.get(i)).getAsByte(); return new ByteArrayTag(v); }
        if (same && type == Tag.TAG_INT) return new IntArrayTag(tags.stream().mapToInt(t -> ((NumericTag) t).getAsInt()).toArray());
        if (same && type == Tag.TAG_LONG) return new LongArrayTag(tags.stream().mapToLong(t -> ((NumericTag) t).getAsLong()).toArray());
        for (Tag tag : tags) {
            if (same) out.add(tag);
            else { // mixed types: wrap each element in a compound, as the game does
                CompoundTag wrapped = tag instanceof CompoundTag c ? c : new CompoundTag();
                if (!(tag instanceof CompoundTag)) wrapped.put("", tag);
                out.add(wrapped);
            }
        }
        return out;
    }
    @Override public DataResult<ByteBuffer> getByteBuffer(Tag input) {
        return input instanceof ByteArrayTag a ? DataResult.success(ByteBuffer.wrap(a.getAsByteArray())) : DynamicOps.super.getByteBuffer(input);
    }
    @Override public Tag createByteList(ByteBuffer input) {
        ByteBuffer copy = input.duplicate().clear();
        byte[] v = new byte[input.capacity()];
        copy.get(0, v, 0, v.length);
        return new ByteArrayTag(v);
    }
    @Override public DataResult<IntStream> getIntStream(Tag input) {
        return input instanceof IntArrayTag a ? DataResult.success(Arrays.stream(a.getAsIntArray())) : DynamicOps.super.getIntStream(input);
    }
    @Override public Tag createIntList(IntStream input) { return new IntArrayTag(input.toArray()); }
    @Override public DataResult<LongStream> getLongStream(Tag input) {
        return input instanceof LongArrayTag a ? DataResult.success(Arrays.stream(a.getAsLongArray())) : DynamicOps.super.getLongStream(input);
    }
    @Override public Tag createLongList(LongStream input) { return new LongArrayTag(input.toArray()); }
    @Override public Tag remove(Tag input, String key) {
        if (input instanceof CompoundTag c) { CompoundTag out = c.copy(); out.remove(key); return out; }
        return input;
    }
    @Override public String toString() { return "NBT"; }
}
