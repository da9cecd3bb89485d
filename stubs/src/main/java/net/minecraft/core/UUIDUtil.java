// Stand-in for the host game's net.minecraft.core.UUIDUtil: UUID <-> int[4] and its codecs.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Arrays;
import java.util.UUID;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.INT_STREAM.comapFlatMap(
            stream -> {
                int[] v = stream.limit(5).toArray();
                return v.length == 4 ? DataResult.success(uuidFromIntArray(v)) : DataResult.error(() -> "Input is not a list of 4 ints");
            },
            uuid -> Arrays.stream(uuidToIntArray(uuid)));

    public static final net.minecraft.network.codec.StreamCodec<io.netty.buffer.ByteBuf, UUID> STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of(
                    (buf, uuid) -> { buf.writeLong(uuid.getMostSignificantBits()); buf.writeLong(uuid.getLeastSignificantBits()); },
                    buf -> new UUID(buf.readLong(), buf.readLong()));

    private UUIDUtil() {}

    public static UUID uuidFromIntArray(int[] v) {
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }
    public static int[] uuidToIntArray(UUID uuid) {
        long most = uuid.getMostSignificantBits(), least = uuid.getLeastSignificantBits();
        return new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }
}
