// Stand-in for the host game's net.minecraft.client.gui.GuiGraphics: only the members this project calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/**
 * Draws nothing; instead it records every text, rectangle, image and tooltip in {@link #drawn()},
 * in screen coordinates (the pose transform applied), so a host can print what a screen shows.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** Host constructor. */
    public GuiGraphics(Minecraft minecraft) { this(minecraft, new MultiBufferSource.BufferSource()); }

    /**
     * One recorded draw call. kind is "text", "fill", "blit", "item" or "tooltip"; for text and tooltips
     * (x, y) is the start and (x2, y2) the end of the text box; for the rest it is the rectangle.
     */
    public record Drawn(String kind, String text, int x, int y, int x2, int y2, int color) {
        @Override
        public String toString() {
            return switch (kind) {
                case "fill" -> String.format("fill [%d,%d..%d,%d] #%08X", x, y, x2, y2, color);
                case "text" -> String.format("text @%d,%d \"%s\"", x, y, text);
                default -> String.format("%s @%d,%d \"%s\"", kind, x, y, text);
            };
        }
    }

    /** Everything drawn so far, in order. */
    public List<Drawn> drawn() { return Collections.unmodifiableList(drawn); }

    /** Just the drawn texts, in order. */
    public List<String> drawnText() {
        return drawn.stream().filter(d -> d.kind().equals("text") || d.kind().equals("tooltip")).map(Drawn::text).toList();
    }

    public void clearDrawn() { drawn.clear(); }

    private void record(String kind, String text, int x1, int y1, int x2, int y2, int color) {
        Vector3f a = pose.last().pose().transformPosition(x1, y1, 0.0F, new Vector3f());
        Vector3f b = pose.last().pose().transformPosition(x2, y2, 0.0F, new Vector3f());
        drawn.add(new Drawn(kind, text, Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y)), color));
    }

    private static String plain(FormattedCharSequence sequence) {
        StringBuilder text = new StringBuilder();
        sequence.accept((index, style, codePoint) -> {
            text.appendCodePoint(codePoint);
            return true;
        });
        return text.toString();
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }

    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }

    public PoseStack pose() { return pose; }

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }

    /**
     * Nothing is buffered here, so this has no work to do, unlike the game's flush, which draws
     * what has been batched.
     */
    public void flush() {}

    /**
     * The tint is dropped here, while the game applies it to later draws until it is reset.
     */
    public void setColor(float red, float green, float blue, float alpha) {}

    /**
     * Clipping is ignored here, so draws outside this box are still recorded, while the game cuts
     * them off.
     */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {}

    public void disableScissor() {}

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        record("fill", "", Math.min(minX, maxX), Math.min(minY, maxY), Math.max(minX, maxX), Math.max(minY, maxY), color);
    }

    /**
     * This records one flat fill in colorFrom, while the game shades from colorFrom at the top to
     * colorTo at the bottom.
     */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) { fill(x1, y1, x2, y2, colorFrom); }

    public void hLine(int minX, int maxX, int y, int color) { fill(Math.min(minX, maxX), y, Math.max(minX, maxX) + 1, y + 1, color); }

    public void vLine(int x, int minY, int maxY, int color) { fill(x, Math.min(minY, maxY) + 1, x + 1, Math.max(minY, maxY), color); }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        int width = font.width(text);
        if (!text.isEmpty()) record("text", text, x, y, x + width, y + font.lineHeight, color);
        return x + width + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, plain(text), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, plain(text), x, y, color);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    public void blit(ResourceLocation atlasLocation, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        record("blit", String.valueOf(atlasLocation), x, y, x + width, y + height, -1);
    }

    public void blit(ResourceLocation atlasLocation, int x, int y, float uOffset, float vOffset, int width, int height,
                     int textureWidth, int textureHeight) {
        blit(atlasLocation, x, y, width, height, uOffset, vOffset, width, height, textureWidth, textureHeight);
    }

    public void blit(ResourceLocation atlasLocation, int x, int y, int uOffset, int vOffset, int uWidth, int vHeight) {
        blit(atlasLocation, x, y, uOffset, vOffset, uWidth, vHeight, 256, 256);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        record("blit", String.valueOf(sprite), x, y, x + width, y + height, -1);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) record("item", stack.getHoverName().getString(), x, y, x + 16, y + 16, -1);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        // Splitting at this huge width only breaks at newlines, so text containing '\n' is
        // recorded as several lines. The game passes the message to the tooltip as a single line.
        renderTooltip(font, font.split(text, Integer.MAX_VALUE / 2), mouseX, mouseY);
    }

    public void renderComponentTooltip(Font font, List<Component> tooltipLines, int mouseX, int mouseY) {
        // Each line here is recorded by a separate call that starts at mouseY, so all lines share
        // one height. The game stacks them in one tooltip box.
        for (Component line : tooltipLines) renderTooltip(font, line, mouseX, mouseY);
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> tooltipLines, int mouseX, int mouseY) {
        int y = mouseY;
        for (FormattedCharSequence line : tooltipLines) {
            String text = plain(line);
            // Lines are recorded at the mouse point itself, 10 pixels apart. The game moves the
            // box away from the cursor and keeps it on screen.
            record("tooltip", text, mouseX, y, mouseX + font.width(text), y + font.lineHeight, -1);
            y += font.lineHeight + 1;
        }
    }
}
