// Stand-in for the host game's net.minecraft.network.FriendlyByteBuf: a byte buffer with the game's value encodings.
package net.minecraft.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.IntFunction;

public class FriendlyByteBuf extends ByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private static final Gson GSON = new Gson();

    /** Wraps the source: both see the same bytes and indexes. */
    public FriendlyByteBuf(ByteBuf source) { super(source); }

    /** A new, empty buffer. */
    public FriendlyByteBuf() { super(Unpooled.buffer()); }

    public FriendlyByteBuf writeVarInt(int value) { VarInt.write(this, value); return this; }

    public int readVarInt() { return VarInt.read(this); }

    public FriendlyByteBuf writeVarLong(long value) { VarLong.write(this, value); return this; }

    public long readVarLong() { return VarLong.read(this); }

    public FriendlyByteBuf writeUtf(String string) { return writeUtf(string, MAX_STRING_LENGTH); }

    public FriendlyByteBuf writeUtf(String string, int maxLength) { Utf8String.write(this, string, maxLength); return this; }

    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }

    public String readUtf(int maxLength) { return Utf8String.read(this, maxLength); }

    public FriendlyByteBuf writeUUID(UUID uuid) { writeLong(uuid.getMostSignificantBits()); writeLong(uuid.getLeastSignificantBits()); return this; }

    public UUID readUUID() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) { writeLong(pos.asLong()); return this; }

    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }

    public void writeVec3(Vec3 vec) { writeDouble(vec.x); writeDouble(vec.y); writeDouble(vec.z); }

    public Vec3 readVec3() { return new Vec3(readDouble(), readDouble(), readDouble()); }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }

    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH)); }

    public void writeResourceKey(ResourceKey<?> key) { writeResourceLocation(key.location()); }

    public <T> ResourceKey<T> readResourceKey(ResourceKey<? extends Registry<T>> registry) { return ResourceKey.create(registry, readResourceLocation()); }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    public FriendlyByteBuf writeByteArray(byte[] bytes) { writeVarInt(bytes.length); writeBytes(bytes); return this; }

    public byte[] readByteArray() { return readByteArray(readableBytes()); }

    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        // The game throws a netty DecoderException for an oversized length; this stub throws
        // IllegalStateException, so handlers that catch DecoderException will not see it.
        if (length > maxLength) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        byte[] bytes = new byte[length];
        readBytes(bytes);
        return bytes;
    }

    public FriendlyByteBuf writeVarIntArray(int[] values) {
        writeVarInt(values.length);
        for (int value : values) writeVarInt(value);
        return this;
    }

    public int[] readVarIntArray() { return readVarIntArray(readableBytes()); }

    public int[] readVarIntArray(int maxLength) {
        int length = readVarInt();
        // As with byte arrays, the game throws DecoderException here instead.
        if (length > maxLength) throw new IllegalStateException("VarIntArray with size " + length + " is bigger than allowed " + maxLength);
        int[] values = new int[length];
        for (int i = 0; i < length; i++) values[i] = readVarInt();
        return values;
    }

    public FriendlyByteBuf writeLongArray(long[] values) {
        writeVarInt(values.length);
        for (long value : values) writeLong(value);
        return this;
    }

    /**
     * The game limits the length to readableBytes() / 8 and throws DecoderException above it; this
     * stub allocates whatever length the VarInt gives.
     */
    public long[] readLongArray() {
        long[] values = new long[readVarInt()];
        for (int i = 0; i < values.length; i++) values[i] = readLong();
        return values;
    }

    /** Writes any tag (null as the end tag) in the binary NBT form. */
    public FriendlyByteBuf writeNbt(Tag tag) {
        try {
            NbtIo.writeAnyTag(tag == null ? EndTag.INSTANCE : tag, new DataOutputStream(output()));
        } catch (IOException e) {
            throw new IllegalStateException("Failed to write NBT", e);
        }
        return this;
    }

    public CompoundTag readNbt() {
        Tag tag = readNbt(NbtAccounter.create(2097152L));
        // The game throws a DecoderException for a non-compound root; this stub throws
        // IllegalStateException.
        if (tag != null && !(tag instanceof CompoundTag)) throw new IllegalStateException("Not a compound tag: " + tag);
        return (CompoundTag) tag;
    }

    public Tag readNbt(NbtAccounter accounter) {
        try {
            Tag tag = NbtIo.readAnyTag(new DataInputStream(input()), accounter);
            return tag instanceof EndTag ? null : tag;
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read NBT", e);
        }
    }

    public <T> T readWithCodecTrusted(DynamicOps<Tag> ops, Codec<T> codec) {
        Tag tag = readNbt(NbtAccounter.unlimitedHeap());
        return codec.parse(ops, tag == null ? EndTag.INSTANCE : tag).getOrThrow(message -> new IllegalStateException("Failed to decode: " + message + " " + tag));
    }

    public <T> FriendlyByteBuf writeWithCodec(DynamicOps<Tag> ops, Codec<T> codec, T value) {
        return writeNbt(codec.encodeStart(ops, value).getOrThrow(message -> new IllegalStateException("Failed to encode: " + message + " " + value)));
    }

    public <T> T readJsonWithCodec(Codec<T> codec) {
        JsonElement json = GSON.fromJson(readUtf(), JsonElement.class);
        return codec.parse(JsonOps.INSTANCE, json).getOrThrow(message -> new IllegalStateException("Failed to decode json: " + message));
    }

    public <T> void writeJsonWithCodec(Codec<T> codec, T value) {
        writeUtf(GSON.toJson(codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow(message -> new IllegalStateException("Failed to encode: " + message + " " + value))));
    }

    public <T, C extends Collection<T>> C readCollection(IntFunction<C> factory, StreamDecoder<? super FriendlyByteBuf, T> decoder) {
        int size = readVarInt();
        C collection = factory.apply(size);
        for (int i = 0; i < size; i++) collection.add(decoder.decode(this));
        return collection;
    }

    public <T> void writeCollection(Collection<T> collection, StreamEncoder<? super FriendlyByteBuf, T> encoder) {
        writeVarInt(collection.size());
        for (T element : collection) encoder.encode(this, element);
    }

    public <T> List<T> readList(StreamDecoder<? super FriendlyByteBuf, T> decoder) { return readCollection(ArrayList::new, decoder); }

    public <K, V, M extends Map<K, V>> M readMap(IntFunction<M> factory, StreamDecoder<? super FriendlyByteBuf, K> keys, StreamDecoder<? super FriendlyByteBuf, V> values) {
        int size = readVarInt();
        M map = factory.apply(size);
        for (int i = 0; i < size; i++) map.put(keys.decode(this), values.decode(this));
        return map;
    }

    public <K, V> Map<K, V> readMap(StreamDecoder<? super FriendlyByteBuf, K> keys, StreamDecoder<? super FriendlyByteBuf, V> values) {
        return readMap(HashMap::new, keys, values);
    }

    public <K, V> void writeMap(Map<K, V> map, StreamEncoder<? super FriendlyByteBuf, K> keys, StreamEncoder<? super FriendlyByteBuf, V> values) {
        writeVarInt(map.size());
        map.forEach((k, v) -> {
            keys.encode(this, k);
            values.encode(this, v);
        });
    }

    public <T> void writeOptional(Optional<T> value, StreamEncoder<? super FriendlyByteBuf, T> encoder) {
        writeBoolean(value.isPresent());
        value.ifPresent(v -> encoder.encode(this, v));
    }

    public <T> Optional<T> readOptional(StreamDecoder<? super FriendlyByteBuf, T> decoder) {
        return readBoolean() ? Optional.of(decoder.decode(this)) : Optional.empty();
    }

    public <T> void writeNullable(T value, StreamEncoder<? super FriendlyByteBuf, T> encoder) {
        writeBoolean(value != null);
        if (value != null) encoder.encode(this, value);
    }

    public <T> T readNullable(StreamDecoder<? super FriendlyByteBuf, T> decoder) { return readBoolean() ? decoder.decode(this) : null; }

    /** The buffer as a stream, for NBT and other stream-based writers. */
    private OutputStream output() {
        return new OutputStream() {
            public void write(int b) { writeByte(b); }

            public void write(byte[] b, int off, int len) { writeBytes(b, off, len); }
        };
    }

    private InputStream input() {
        return new InputStream() {
            public int read() { return isReadable() ? readUnsignedByte() : -1; }

            public int read(byte[] b, int off, int len) {
                if (len == 0) return 0;
                int count = Math.min(len, readableBytes());
                if (count == 0) return -1;
                readBytes(b, off, count);
                return count;
            }
        };
    }
}
