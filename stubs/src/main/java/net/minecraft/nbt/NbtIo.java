// Stand-in for the host game's net.minecraft.nbt.NbtIo: the binary NBT format, plain and gzip-compressed.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) { return readCompressed(in, accounter); }
    }
    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) { return read(data, accounter); }
    }
    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) { writeCompressed(tag, out); }
    }
    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) { write(tag, data); }
    }
    public static void write(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) { write(tag, data); }
    }
    public static CompoundTag read(Path path) throws IOException {
        if (!Files.exists(path)) return null;
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            return read(data, NbtAccounter.unlimitedHeap());
        }
    }
    public static CompoundTag read(DataInput input) throws IOException { return read(input, NbtAccounter.unlimitedHeap()); }
    public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        if (readUnnamedTag(input, accounter) instanceof CompoundTag tag) return tag;
        throw new IOException("Root tag must be a named compound tag");
    }
    public static void write(CompoundTag tag, DataOutput output) throws IOException { writeUnnamedTag(tag, output); }
    public static void writeUnnamedTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            output.writeUTF("");
            tag.write(output);
        }
    }
    public static void writeAnyTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) tag.write(output);
    }
    public static Tag readAnyTag(DataInput input, NbtAccounter accounter) throws IOException {
        byte id = input.readByte();
        return id == Tag.TAG_END ? EndTag.INSTANCE : readPayload(id, input, accounter);
    }
    private static Tag readUnnamedTag(DataInput input, NbtAccounter accounter) throws IOException {
        byte id = input.readByte();
        if (id == Tag.TAG_END) return EndTag.INSTANCE;
        input.readUTF();
        return readPayload(id, input, accounter);
    }

    /**
     * The game calls this through a wrapper that turns an IOException into a crash-report
     * ReportedException; here the IOException reaches the caller unchanged.
     */
    static Tag readPayload(byte id, DataInput in, NbtAccounter acc) throws IOException {
        switch (id) {
            case Tag.TAG_END: acc.accountBytes(8); return EndTag.INSTANCE;
            case Tag.TAG_BYTE: acc.accountBytes(9); return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: acc.accountBytes(10); return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: acc.accountBytes(12); return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: acc.accountBytes(16); return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: acc.accountBytes(12); return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: acc.accountBytes(16); return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                acc.accountBytes(24); int n = in.readInt(); acc.accountBytes(1, n);
                byte[] v = new byte[n]; in.readFully(v); return new ByteArrayTag(v);
            }
            case Tag.TAG_STRING: {
                acc.accountBytes(36); String s = in.readUTF(); acc.accountBytes(2, s.length()); return StringTag.valueOf(s);
            }
            case Tag.TAG_LIST: {
                acc.pushDepth();
                try {
                    acc.accountBytes(37);
                    byte type = in.readByte(); int n = in.readInt();
                    if (type == Tag.TAG_END && n > 0) throw new IOException("Missing type on ListTag");
                    acc.accountBytes(4, n);
                    List<Tag> list = new ArrayList<>(Math.min(n, 512));
                    for (int i = 0; i < n; i++) list.add(readPayload(type, in, acc));
                    return new ListTag(list, type);
                } finally { acc.popDepth(); }
            }
            case Tag.TAG_COMPOUND: {
                acc.pushDepth();
                try {
                    acc.accountBytes(48);
                    Map<String, Tag> map = new HashMap<>();
                    byte type;
                    while ((type = in.readByte()) != Tag.TAG_END) {
                        String key = in.readUTF();
                        acc.accountBytes(28 + 2L * key.length());
                        Tag value = readPayload(type, in, acc);
                        if (map.put(key, value) == null) acc.accountBytes(36);
                    }
                    return new CompoundTag(map);
                } finally { acc.popDepth(); }
            }
            case Tag.TAG_INT_ARRAY: {
                acc.accountBytes(24); int n = in.readInt(); acc.accountBytes(4, n);
                int[] v = new int[n]; for (int i = 0; i < n; i++) v[i] = in.readInt(); return new IntArrayTag(v);
            }
            case Tag.TAG_LONG_ARRAY: {
                acc.accountBytes(24); int n = in.readInt(); acc.accountBytes(8, n);
                long[] v = new long[n]; for (int i = 0; i < n; i++) v[i] = in.readLong(); return new LongArrayTag(v);
            }
            default: throw new IOException("Invalid tag id: " + id);
        }
    }
}
