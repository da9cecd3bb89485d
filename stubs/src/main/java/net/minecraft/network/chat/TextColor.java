// Stand-in for the host game's net.minecraft.network.chat.TextColor: an RGB text colour, named when it is a legacy colour.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.ChatFormatting;

import java.util.Objects;

public final class TextColor {
    public static final Codec<TextColor> CODEC = Codec.STRING.comapFlatMap(TextColor::parseColor, TextColor::serialize);

    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb, null); }

    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        Integer color = formatting.getColor();
        return formatting.isColor() && color != null ? new TextColor(color, formatting.getName()) : null;
    }

    public static DataResult<TextColor> parseColor(String color) {
        if (color.startsWith("#")) {
            try {
                // Values outside 24 bits, such as "#1000000" or "#-1", are masked by the
                // constructor here, where the game's parser returns an out-of-range error.
                return DataResult.success(fromRgb(Integer.parseInt(color.substring(1), 16)));
            } catch (NumberFormatException e) {
                return DataResult.error(() -> "Invalid color value: " + color);
            }
        }
        ChatFormatting formatting = ChatFormatting.getByName(color);
        TextColor named = formatting == null ? null : fromLegacyFormat(formatting);
        return named == null ? DataResult.error(() -> "Invalid color name: " + color) : DataResult.success(named);
    }

    public int getValue() { return value; }

    public String serialize() { return name != null ? name : String.format("#%06X", value); }

    @Override
    public boolean equals(Object o) { return o instanceof TextColor c && c.value == value && Objects.equals(c.name, name); }

    @Override
    public int hashCode() { return Objects.hash(value, name); }

    @Override
    public String toString() { return serialize(); }
}
