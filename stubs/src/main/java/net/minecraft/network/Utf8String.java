// Stand-in for the host game's net.minecraft.network.Utf8String: a VarInt byte length, then UTF-8 bytes, with a character limit.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class Utf8String {
    public static String read(ByteBuf buffer, int maxLength) {
        int maxBytes = maxLength * 3;
        int length = VarInt.read(buffer);
        // Failures here are IllegalStateException or IndexOutOfBoundsException, while the game
        // throws netty's DecoderException, so a handler that catches only DecoderException misses
        // them.
        if (length > maxBytes) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
        if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (length > buffer.readableBytes()) throw new IndexOutOfBoundsException("Not enough bytes in buffer, expected " + length + ", but got " + buffer.readableBytes());
        String string = buffer.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (string.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + string.length() + " > " + maxLength + ")");
        return string;
    }

    public static void write(ByteBuf buffer, CharSequence string, int maxLength) {
        // Throws IllegalArgumentException, where the game throws netty's EncoderException.
        if (string.length() > maxLength) throw new IllegalArgumentException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
        byte[] bytes = string.toString().getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        VarInt.write(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }
}
