// Stand-in for the host game's net.minecraft.core.component.DataComponentType: a typed item component key with its codecs.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
    Codec<T> codec();
    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    default Codec<T> codecOrThrow() {
        Codec<T> codec = codec();
        if (codec == null) throw new IllegalStateException(this + " is not a persistent component");
        return codec;
    }
    default boolean isTransient() { return codec() == null; }

    static <T> Builder<T> builder() { return new Builder<>(); }

    class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;
        private boolean cacheEncoding;

        public Builder<T> persistent(Codec<T> codec) { this.codec = codec; return this; }
        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) { this.streamCodec = streamCodec; return this; }
        /**
         * Only records the flag, which build never reads, unlike the game, where it wraps the
         * persistent codec in an encoding cache.
         */
        public Builder<T> cacheEncoding() { this.cacheEncoding = true; return this; }
        public DataComponentType<T> build() {
            // With neither codec set, the stream codec stays null here, while the game's builder
            // throws.
            StreamCodec<? super RegistryFriendlyByteBuf, T> network = streamCodec != null || codec == null ? streamCodec
                    : net.minecraft.network.codec.ByteBufCodecs.fromCodecWithRegistries(codec);
            return new SimpleType<>(codec, network);
        }

        static class SimpleType<T> implements DataComponentType<T> {
            private final Codec<T> codec;
            private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

            SimpleType(Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) { this.codec = codec; this.streamCodec = streamCodec; }
            @Override public Codec<T> codec() { return codec; }
            @Override public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec; }
            @Override public String toString() {
                Object key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
                return key == null ? "DataComponentType@" + Integer.toHexString(hashCode()) : key.toString();
            }
        }
    }
}
