// Stand-in for the host game's net.minecraft.network.codec.ByteBufCodecs: stream codecs for the common value kinds.
package net.minecraft.network.codec;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public interface ByteBufCodecs {
    int MAX_INITIAL_COLLECTION_SIZE = 65536;

    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((buf, v) -> buf.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> UNSIGNED_SHORT = StreamCodec.of(ByteBuf::writeShort, ByteBuf::readUnsignedShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, OptionalInt> OPTIONAL_VAR_INT = VAR_INT.map(
            i -> i == 0 ? OptionalInt.empty() : OptionalInt.of(i - 1), o -> o.isPresent() ? o.getAsInt() + 1 : 0);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of(
            (buf, bytes) -> new FriendlyByteBuf(buf).writeByteArray(bytes), buf -> new FriendlyByteBuf(buf).readByteArray());
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(
            (buf, tag) -> new FriendlyByteBuf(buf).writeNbt(tag),
            buf -> {
                Tag tag = new FriendlyByteBuf(buf).readNbt(NbtAccounter.create(2097152L));
                return tag == null ? EndTag.INSTANCE : tag;
            });
    /**
     * TRUSTED_TAG is the same codec as TAG in this stub, so it keeps the 2097152-byte read limit;
     * the game's trusted variant reads with no size limit.
     */
    StreamCodec<ByteBuf, Tag> TRUSTED_TAG = TAG;
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(tag -> {
        if (tag instanceof CompoundTag compound) return compound;
        throw new IllegalStateException("Not a compound tag: " + tag);
    }, tag -> tag);
    /**
     * This is also size-limited here, while the game's trusted compound codec has no limit.
     */
    StreamCodec<ByteBuf, CompoundTag> TRUSTED_COMPOUND_TAG = COMPOUND_TAG;
    StreamCodec<ByteBuf, Optional<CompoundTag>> OPTIONAL_COMPOUND_TAG = StreamCodec.of(
            (buf, tag) -> new FriendlyByteBuf(buf).writeNbt(tag.orElse(null)),
            buf -> Optional.ofNullable(new FriendlyByteBuf(buf).readNbt()));
    StreamCodec<ByteBuf, Vector3f> VECTOR3F = StreamCodec.of(
            (buf, v) -> { buf.writeFloat(v.x()); buf.writeFloat(v.y()); buf.writeFloat(v.z()); },
            buf -> new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()));
    StreamCodec<ByteBuf, Quaternionf> QUATERNIONF = StreamCodec.of(
            (buf, q) -> { buf.writeFloat(q.x()); buf.writeFloat(q.y()); buf.writeFloat(q.z()); buf.writeFloat(q.w()); },
            buf -> new Quaternionf(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat()));

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> Utf8String.write(buf, s, maxLength), buf -> Utf8String.read(buf, maxLength));
    }

    static StreamCodec<ByteBuf, byte[]> byteArray(int maxSize) {
        return StreamCodec.of((buf, bytes) -> {
            if (bytes.length > maxSize) throw new IllegalArgumentException("ByteArray with size " + bytes.length + " is bigger than allowed " + maxSize);
            new FriendlyByteBuf(buf).writeByteArray(bytes);
        }, buf -> new FriendlyByteBuf(buf).readByteArray(maxSize));
    }

    /** Sends the value as the NBT its codec makes. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) { return fromCodec(NbtOps.INSTANCE, codec); }

    /**
     * The game reads trusted codec data with no NBT size limit, but this stub goes through the
     * same limited TAG codec as fromCodec.
     */
    static <T> StreamCodec<ByteBuf, T> fromCodecTrusted(Codec<T> codec) { return fromCodec(codec); }

    private static <T> StreamCodec<ByteBuf, T> fromCodec(DynamicOps<Tag> ops, Codec<T> codec) {
        return TAG.map(
                tag -> codec.parse(ops, tag).getOrThrow(message -> new IllegalStateException("Failed to decode: " + message + " " + tag)),
                value -> codec.encodeStart(ops, value).getOrThrow(message -> new IllegalStateException("Failed to encode: " + message + " " + value)));
    }

    /** Like fromCodec, with registry-aware ops from the buffer's registries. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return new StreamCodec<>() {
            private DynamicOps<Tag> ops(RegistryFriendlyByteBuf buf) {
                return buf.registryAccess() == null ? NbtOps.INSTANCE : buf.registryAccess().createSerializationContext(NbtOps.INSTANCE);
            }

            public T decode(RegistryFriendlyByteBuf buf) { return fromCodec(ops(buf), codec).decode(buf); }

            public void encode(RegistryFriendlyByteBuf buf, T value) { fromCodec(ops(buf), codec).encode(buf, value); }
        };
    }

    /**
     * This is the same as fromCodecWithRegistries here, so the NBT size limit stays, unlike the
     * game's unlimited trusted variant.
     */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistriesTrusted(Codec<T> codec) { return fromCodecWithRegistries(codec); }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return collection(factory, codec, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec, int maxSize) {
        return StreamCodec.of((buf, collection) -> {
            if (collection.size() > maxSize) throw new IllegalArgumentException(collection.size() + " elements exceeded max size of: " + maxSize);
            VarInt.write(buf, collection.size());
            for (V element : collection) codec.encode(buf, element);
        }, buf -> {
            int size = VarInt.read(buf);
            if (size > maxSize) throw new IllegalStateException(size + " elements exceeded max size of: " + maxSize);
            C collection = factory.apply(Math.min(size, MAX_INITIAL_COLLECTION_SIZE));
            for (int i = 0; i < size; i++) collection.add(codec.decode(buf));
            return collection;
        });
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec.CodecOperation<B, V, C> collection(IntFunction<C> factory) {
        return codec -> collection(factory, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() { return codec -> collection(ArrayList::new, codec); }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> collection(ArrayList::new, codec, maxSize);
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
            StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return map(factory, keyCodec, valueCodec, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
            StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec, int maxSize) {
        return StreamCodec.of((buf, map) -> {
            if (map.size() > maxSize) throw new IllegalArgumentException(map.size() + " elements exceeded max size of: " + maxSize);
            VarInt.write(buf, map.size());
            map.forEach((k, v) -> {
                keyCodec.encode(buf, k);
                valueCodec.encode(buf, v);
            });
        }, buf -> {
            int size = VarInt.read(buf);
            if (size > maxSize) throw new IllegalStateException(size + " elements exceeded max size of: " + maxSize);
            M map = factory.apply(Math.min(size, MAX_INITIAL_COLLECTION_SIZE));
            for (int i = 0; i < size; i++) {
                K key = keyCodec.decode(buf);
                map.put(key, valueCodec.decode(buf));
            }
            return map;
        });
    }

    static <B extends ByteBuf, L, R> StreamCodec<B, Either<L, R>> either(StreamCodec<? super B, L> left, StreamCodec<? super B, R> right) {
        return StreamCodec.of((buf, either) -> either.ifLeft(l -> {
            buf.writeBoolean(true);
            left.encode(buf, l);
        }).ifRight(r -> {
            buf.writeBoolean(false);
            right.encode(buf, r);
        }), buf -> buf.readBoolean() ? Either.left(left.decode(buf)) : Either.right(right.decode(buf)));
    }

    static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return StreamCodec.of((buf, value) -> VarInt.write(buf, toId.applyAsInt(value)), buf -> byId.apply(VarInt.read(buf)));
    }

    /** A registry entry, sent by its id from the buffer's registries. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> registryKey) {
        // This writes the entry's resource location, while the game writes its numeric registry id
        // as a VarInt, so these bytes differ from the game's; holderRegistry below inherits this.
        return StreamCodec.of((buf, value) -> {
            ResourceLocation id = buf.registryAccess().registryOrThrow(registryKey).getKey(value);
            if (id == null) throw new IllegalArgumentException("Unregistered value " + value + " in " + registryKey);
            new FriendlyByteBuf(buf).writeResourceLocation(id);
        }, buf -> {
            ResourceLocation id = buf.readResourceLocation();
            T value = buf.registryAccess().registryOrThrow(registryKey).get(id);
            if (value == null) throw new IllegalStateException("Unknown " + registryKey.location() + " entry " + id);
            return value;
        });
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, Holder<T>> holderRegistry(ResourceKey<? extends Registry<T>> registryKey) {
        StreamCodec<RegistryFriendlyByteBuf, T> values = registry(registryKey);
        return StreamCodec.of((buf, holder) -> values.encode(buf, holder.value()),
                buf -> buf.registryAccess().registryOrThrow(registryKey).wrapAsHolder(values.decode(buf)));
    }
}
