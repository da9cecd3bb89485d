// Stand-in for Brigadier's com.mojang.brigadier.context.StringRange: start and end of a piece of the command text.
package com.mojang.brigadier.context;

import com.mojang.brigadier.ImmutableStringReader;

public record StringRange(int start, int end) {
    public static StringRange at(int pos) { return new StringRange(pos, pos); }

    public static StringRange between(int start, int end) { return new StringRange(start, end); }

    public int getStart() { return start; }

    public int getEnd() { return end; }

    public String get(ImmutableStringReader reader) { return reader.getString().substring(start, end); }

    public String get(String string) { return string.substring(start, end); }

    public boolean isEmpty() { return start == end; }
}
