// Stand-in for the host game's net.minecraft.network.VarInt: 7-bit groups, low bits first.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class VarInt {
    public static int getByteSize(int value) {
        for (int i = 1; i < 5; i++) if ((value & -1 << i * 7) == 0) return i;
        return 5;
    }

    public static int read(ByteBuf buffer) {
        int result = 0;
        int shift = 0;
        byte b;
        do {
            b = buffer.readByte();
            result |= (b & 0x7F) << shift++ * 7;
            if (shift > 5) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return result;
    }

    public static ByteBuf write(ByteBuf buffer, int value) {
        while ((value & -128) != 0) {
            buffer.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
        return buffer;
    }
}
