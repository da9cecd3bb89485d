// Stand-in for the host game's com.mojang.blaze3d.platform.NativeImage: only the members this project calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/**
 * An image held in plain memory. Pixels are packed like the game's: 0xAABBGGRR
 * (alpha in the top byte, red in the low byte).
 */
public final class NativeImage implements AutoCloseable {
    private final Format format;
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this(Format.RGBA, width, height, useCalloc);
    }

    /**
     * useCalloc is ignored; a Java int array is always zeroed, unlike the game's uninitialised
     * memory when it is false, and every format keeps one int per pixel.
     */
    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Decodes a PNG (or any format javax.imageio reads). */
    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) throw new IOException("Could not load image: unsupported or corrupt data");
        NativeImage result = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                result.setPixelRGBA(x, y, (argb & 0xFF00FF00) | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16);
            }
        }
        return result;
    }

    public static NativeImage read(byte[] bytes) throws IOException {
        return read(new java.io.ByteArrayInputStream(bytes));
    }

    public Format format() { return format; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /**
     * Unlike the game's NativeImage, the pixel accessors here do not throw for formats other than
     * RGBA.
     */
    private void check(int x, int y) {
        checkAllocated();
        if (x < 0 || x >= width || y < 0 || y >= height)
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
    }

    private void checkAllocated() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
    }

    public int getPixelRGBA(int x, int y) {
        check(x, y);
        return pixels[x + y * width];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        check(x, y);
        pixels[x + y * width] = abgr;
    }

    public void fillRect(int x, int y, int width, int height, int abgr) {
        for (int py = y; py < y + height; py++)
            for (int px = x; px < x + width; px++) setPixelRGBA(px, py, abgr);
    }

    /**
     * Unlike the game, mismatched formats are not rejected here.
     */
    public void copyFrom(NativeImage other) {
        checkAllocated();
        other.checkAllocated();
        int w = Math.min(width, other.width), h = Math.min(height, other.height);
        for (int y = 0; y < h; y++) System.arraycopy(other.pixels, y * other.width, pixels, y * width, w);
    }

    @Override
    public void close() { pixels = null; }

    public enum Format { RGBA, RGB, LUMINANCE_ALPHA, LUMINANCE }
}
