/*
 * Builds client textures for the doll's skin on every resource reload. prepare, run by the reload
 * system off the render thread, reads the doll texture and returns a copy with slim arms widened
 * to classic width. apply then releases the old dynamic textures and registers that copy plus
 * half-blink and closed-eye variants made from it. The static texture and blinkReady fields carry
 * the result to renderers through texture(blink). When reading fails, rendering falls back to the
 * resource itself and blinking stays off.
 */
package com.lanvera.useless.stretcher.client.render;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

/** Presents slim custom skins on the doll model without changing the source skin file. */
@EventBusSubscriber(modid = "useless_stretcher", value = Dist.CLIENT,
        bus = EventBusSubscriber.Bus.MOD)
public final class TwoIDollSkin {
    private static final ResourceLocation NORMALIZED = ResourceLocation.fromNamespaceAndPath(
            "useless_stretcher", "dynamic/two_i_normalized_skin");
    /**
     * Starts as the packaged resource and returns to it at the start of every apply; it points at
     * the normalized copy only after one has been registered.
     */
    private static ResourceLocation texture = TwoIDollRenderer.TEXTURE;

    private TwoIDollSkin() {}

    public static ResourceLocation texture() { return texture; }

    private static final ResourceLocation HALF = ResourceLocation.fromNamespaceAndPath(
            "useless_stretcher", "dynamic/two_i_half_blink");
    private static final ResourceLocation CLOSED = ResourceLocation.fromNamespaceAndPath(
            "useless_stretcher", "dynamic/two_i_closed_eyes");
    /**
     * Guards the HALF and CLOSED locations: texture(blink) returns them only after apply has
     * registered both.
     */
    private static boolean blinkReady;

    /** Picks the open, half-open or closed eye texture by blink progress. */
    public static ResourceLocation texture(float blink) {
        // Thresholds in blink progress: 0.1 keeps the open texture, 0.4 gives HALF and 0.8 gives
        // CLOSED. Before the variants exist, every value keeps the open texture.
        if (!blinkReady || blink < 0.25f) return texture;
        return blink < 0.65f ? HALF : CLOSED;
    }

    @SubscribeEvent
    public static void registerReloadListener(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new SimplePreparableReloadListener<NativeImage>() {
            @Override
            protected NativeImage prepare(ResourceManager resources, ProfilerFiller profiler) {
                // try-with-resources closes the stream and the decoded source image; only the copy
                // returned by normalizedCopy outlives this block.
                try (InputStream input = resources.open(TwoIDollRenderer.TEXTURE);
                     NativeImage source = NativeImage.read(input)) {
                    return normalizedCopy(source);
                } catch (Exception failure) {
                    LogUtils.getLogger().warn(
                            "Could not prepare the 2i skin; using the resource directly", failure);
                    // Null tells apply to keep the plain resource and leave blinking off.
                    return null;
                }
            }

            @Override
            protected void apply(NativeImage image, ResourceManager resources, ProfilerFiller profiler) {
                TwoIDollHandRenderer.reload();
                TextureManager textures = Minecraft.getInstance().getTextureManager();
                // Old textures are released and the state reset before anything new is registered,
                // so a failed prepare leaves neither stale variants nor a stale normalized texture
                // in use.
                textures.release(NORMALIZED);
                textures.release(HALF);
                textures.release(CLOSED);
                blinkReady = false;
                texture = TwoIDollRenderer.TEXTURE;
                if (image != null) {
                    // Both blink variants are copied from image before image itself is handed to a
                    // DynamicTexture below.
                    textures.register(HALF, new DynamicTexture(blinkCopy(image, false)));
                    textures.register(CLOSED, new DynamicTexture(blinkCopy(image, true)));
                    textures.register(NORMALIZED, new DynamicTexture(image));
                    texture = NORMALIZED;
                    blinkReady = true;
                }
            }
        });
    }

    public static NativeImage normalizedCopy(NativeImage source) {
        NativeImage copy = new NativeImage(source.getWidth(), source.getHeight(), false);
        copy.copyFrom(source);
        // Classic-width skins, and any size that usesSlimArms rejects, come back as an unchanged
        // copy.
        if (!usesSlimArms(source)) return copy;
        // Pixels per skin unit, e.g. 2 for a 128-wide image; every region coordinate below is in
        // 64-pixel units and multiplied by it.
        int scale = source.getWidth() / 64;
        // Base arm layers, widened and forced opaque.
        remapArm(source, copy, 40, 16, scale, true);
        remapArm(source, copy, 32, 48, scale, true);
        // Sleeve overlays, widened with their alpha kept.
        remapArm(source, copy, 40, 32, scale, false);
        remapArm(source, copy, 48, 48, scale, false);
        return copy;
    }

    /**
     * Copies the skin with the front eyes (x {@code 9..10} and {@code 13..14}, y {@code 12..14})
     * painted over. {@code closed}: complexion everywhere plus one lash row; {@code !closed}: only
     * the top row is covered with complexion. Visible second-layer pixels below the top row take
     * the same colour.
     */
    public static NativeImage blinkCopy(NativeImage skin, boolean closed) {
        NativeImage copy = new NativeImage(skin.getWidth(), skin.getHeight(), false);
        copy.copyFrom(skin);
        // Only square images whose width is a multiple of 64 get eyes painted; others come back as
        // a plain copy.
        if (skin.getWidth() % 64 != 0 || skin.getHeight() != skin.getWidth()) return copy;
        int scale = skin.getWidth() / 64;
        for (int eye : new int[]{9, 13}) {
            for (int px = 0; px < 2 * scale; px++) {
                int x = eye * scale + px;
                // Both colours are read from the untouched skin, so the painting never samples its
                // own output.
                int complexion = skin.getPixelRGBA(11 * scale, 15 * scale);
                int lash = skin.getPixelRGBA(8 * scale, 8 * scale);
                // Example at scale 1, rows py 0 to 2: closed paints complexion, complexion, lash;
                // half paints complexion on row 0 and keeps the original pixels on rows 1 and 2.
                for (int py = 0; py < 3 * scale; py++) {
                    int y = 12 * scale + py;
                    int color = closed
                            ? (py == 2 * scale ? lash : complexion) // skin everywhere + one lash line
                            : (py < scale ? complexion : skin.getPixelRGBA(x, y));
                    copy.setPixelRGBA(x, y, color);
                    if (py < scale) continue;
                    // The second-layer pixel sits 32 units to the right of the face pixel; its
                    // alpha, the top 8 bits, decides whether it is repainted.
                    if (skin.getPixelRGBA(x + 32 * scale, y) >>> 24 != 0) {
                        copy.setPixelRGBA(x + 32 * scale, y, color);
                    }
                }
            }
        }
        return copy;
    }

    public static boolean usesSlimArms(NativeImage skin) {
        // Rejects images under 64 wide, widths not a multiple of 64, and non-square images such as
        // 64x32, so those are never treated as slim. Slim then needs both 2x12 strips fully
        // transparent and both 3x4 areas to hold at least one visible pixel.
        if (skin.getWidth() < 64 || skin.getWidth() % 64 != 0 || skin.getHeight() != skin.getWidth()) return false;
        int scale = skin.getWidth() / 64;
        return allTransparent(skin, 54, 20, 2, 12, scale)
                && allTransparent(skin, 46, 52, 2, 12, scale)
                && !allTransparent(skin, 47, 16, 3, 4, scale)
                && !allTransparent(skin, 39, 48, 3, 4, scale);
    }

    private static boolean allTransparent(NativeImage image, int x, int y,
                                          int width, int height, int scale) {
        for (int py = y * scale; py < (y + height) * scale; py++) {
            for (int px = x * scale; px < (x + width) * scale; px++) {
                // Any pixel with non-zero alpha, the top 8 bits, ends the scan with false.
                if ((image.getPixelRGBA(px, py) >>> 24) != 0) return false;
            }
        }
        return true;
    }

    private static void remapArm(NativeImage source, NativeImage target,
                                 int x, int y, int scale, boolean opaqueBase) {
        // Faces 3 units wide are stretched to 4, and faces starting at x+7 or x+11 move one unit
        // right to make room. For example, the second top face goes from x+7..x+9 to x+8..x+11,
        // the 4-wide face at x+7 keeps its width but moves to x+8, and the face at x is copied
        // unchanged.
        face(source, target, x + 4, y, 3, 4, x + 4, y, 4, 4, scale, opaqueBase);
        face(source, target, x + 7, y, 3, 4, x + 8, y, 4, 4, scale, opaqueBase);
        face(source, target, x, y + 4, 4, 12, x, y + 4, 4, 12, scale, opaqueBase);
        face(source, target, x + 4, y + 4, 3, 12, x + 4, y + 4, 4, 12, scale, opaqueBase);
        face(source, target, x + 7, y + 4, 4, 12, x + 8, y + 4, 4, 12, scale, opaqueBase);
        face(source, target, x + 11, y + 4, 3, 12, x + 12, y + 4, 4, 12, scale, opaqueBase);
    }

    private static void face(NativeImage source, NativeImage target,
                             int sx, int sy, int sw, int sh,
                             int dx, int dy, int dw, int dh, int scale, boolean opaqueBase) {
        for (int y = 0; y < dh * scale; y++) {
            for (int x = 0; x < dw * scale; x++) {
                // Nearest-neighbour sampling by integer division: with sw 3, dw 4 and scale 1,
                // target columns 0..3 read source columns 0, 0, 1, 2, so the first column is
                // doubled. opaqueBase sets the alpha byte to 255 and keeps the colour bytes.
                int color = source.getPixelRGBA(sx * scale + x * sw / dw, sy * scale + y * sh / dh);
                target.setPixelRGBA(dx * scale + x, dy * scale + y,
                        opaqueBase ? color | 0xff000000 : color);
            }
        }
    }
}
