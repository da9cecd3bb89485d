// Stand-in for the host game's net.minecraft.network.VarLong: 7-bit groups, low bits first.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class VarLong {
    public static long read(ByteBuf buffer) {
        long result = 0L;
        int shift = 0;
        byte b;
        do {
            b = buffer.readByte();
            result |= (long) (b & 0x7F) << shift++ * 7;
            if (shift > 10) throw new IllegalStateException("VarLong too big");
        } while ((b & 0x80) != 0);
        return result;
    }

    public static ByteBuf write(ByteBuf buffer, long value) {
        while ((value & -128L) != 0L) {
            buffer.writeByte((int) (value & 0x7FL) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte((int) value);
        return buffer;
    }
}
