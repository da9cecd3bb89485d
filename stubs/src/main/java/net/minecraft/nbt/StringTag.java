// Stand-in for the host game's net.minecraft.nbt.StringTag: a string value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    private static final StringTag EMPTY = new StringTag("");
    private final String data;
    private StringTag(String data) { this.data = java.util.Objects.requireNonNull(data, "Null string not allowed"); }
    public static StringTag valueOf(String data) { return data.isEmpty() ? EMPTY : new StringTag(data); }
    @Override public void write(DataOutput output) throws IOException { output.writeUTF(data); }
    @Override public byte getId() { return TAG_STRING; }
    @Override public StringTag copy() { return this; }
    @Override public int sizeInBytes() { return 36 + 2 * data.length(); }
    @Override public String getAsString() { return data; }
    @Override public String toString() { return quoteAndEscape(data); }
    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }

    /**
     * The game picks single quotes when a double quote comes first; this stub always
     * double-quotes, escaping them.
     */
    public static String quoteAndEscape(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) { if (c == '\\' || c == '"') out.append('\\'); out.append(c); }
        return out.append('"').toString();
    }
}
