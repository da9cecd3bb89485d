// Stand-in for the host game's net.minecraft.network.chat.Style: colour and the bold/italic/underline/strikethrough/obfuscated flags.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.Objects;

/**
 * Holds only colour, the five flags and insertion; the game's Style also carries a font, a click
 * event and a hover event, which nothing here can set, merge or compare.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final String insertion;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated, String insertion) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.insertion = insertion;
    }

    public TextColor getColor() { return color; }

    public boolean isBold() { return bold == Boolean.TRUE; }

    public boolean isItalic() { return italic == Boolean.TRUE; }

    public boolean isUnderlined() { return underlined == Boolean.TRUE; }

    public boolean isStrikethrough() { return strikethrough == Boolean.TRUE; }

    public boolean isObfuscated() { return obfuscated == Boolean.TRUE; }

    public String getInsertion() { return insertion; }

    public boolean isEmpty() { return this.equals(EMPTY); }

    public Style withColor(TextColor color) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }

    public Style withColor(ChatFormatting formatting) { return withColor(formatting == null ? null : TextColor.fromLegacyFormat(formatting)); }

    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }

    public Style withBold(Boolean bold) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }

    public Style withItalic(Boolean italic) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }

    public Style withUnderlined(Boolean underlined) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }

    public Style withStrikethrough(Boolean strikethrough) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }

    public Style withObfuscated(Boolean obfuscated) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }

    public Style withInsertion(String insertion) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }

    /** RESET clears everything; a colour replaces the colour; the other formats set their flag. */
    public Style applyFormat(ChatFormatting formatting) {
        if (formatting == ChatFormatting.RESET) return EMPTY;
        if (formatting == ChatFormatting.BOLD) return withBold(true);
        if (formatting == ChatFormatting.ITALIC) return withItalic(true);
        if (formatting == ChatFormatting.UNDERLINE) return withUnderlined(true);
        if (formatting == ChatFormatting.STRIKETHROUGH) return withStrikethrough(true);
        if (formatting == ChatFormatting.OBFUSCATED) return withObfuscated(true);
        return withColor(formatting);
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting formatting : formats) style = style.applyFormat(formatting);
        return style;
    }

    /** This style with every unset part taken from the parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated,
                insertion != null ? insertion : parent.insertion);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough)
                && Objects.equals(obfuscated, s.obfuscated) && Objects.equals(insertion, s.insertion);
    }

    @Override
    public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + ", insertion=" + insertion + "}";
    }
}
