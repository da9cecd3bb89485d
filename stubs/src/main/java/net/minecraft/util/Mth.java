// Stand-in for the host game's net.minecraft.util.Mth: the game's maths helpers (plain java.lang.Math underneath).
package net.minecraft.util;

import java.util.UUID;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);
    public static final float EPSILON = 1.0E-5F;
    public static final float SQRT_OF_TWO = (float) Math.sqrt(2.0);

    private Mth() {}

    /**
     * Exact Math.sin here. The game's Mth.sin reads a 65536-entry lookup table, so game results
     * are approximate and can differ slightly from this stub.
     */
    public static float sin(float v) { return (float) Math.sin(v); }
    /**
     * Exact Math.cos here. The game reads the same sine lookup table, offset by a quarter turn, so
     * its values are approximate too.
     */
    public static float cos(float v) { return (float) Math.cos(v); }
    public static float sqrt(float v) { return (float) Math.sqrt(v); }
    public static int floor(float v) { return (int) Math.floor(v); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static long lfloor(double v) { return (long) Math.floor(v); }
    public static int ceil(float v) { return (int) Math.ceil(v); }
    public static int ceil(double v) { return (int) Math.ceil(v); }
    public static long ceilLong(double v) { return (long) Math.ceil(v); }
    public static float abs(float v) { return Math.abs(v); }
    public static int abs(int v) { return Math.abs(v); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static long clamp(long v, long min, long max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static double clampedLerp(double a, double b, double t) { return t < 0 ? a : t > 1 ? b : lerp(t, a, b); }
    public static float clampedLerp(float a, float b, float t) { return t < 0 ? a : t > 1 ? b : lerp(t, a, b); }
    public static double absMax(double a, double b) { return Math.max(Math.abs(a), Math.abs(b)); }
    public static int floorDiv(int a, int b) { return Math.floorDiv(a, b); }
    public static int positiveModulo(int a, int b) { return Math.floorMod(a, b); }
    public static float positiveModulo(float a, float b) { return (a % b + b) % b; }
    public static double positiveModulo(double a, double b) { return (a % b + b) % b; }
    public static boolean equal(float a, float b) { return Math.abs(b - a) < EPSILON; }
    public static boolean equal(double a, double b) { return Math.abs(b - a) < EPSILON; }
    public static int wrapDegrees(int v) { int r = v % 360; if (r >= 180) r -= 360; if (r < -180) r += 360; return r; }
    public static float wrapDegrees(float v) { float r = v % 360.0F; if (r >= 180.0F) r -= 360.0F; if (r < -180.0F) r += 360.0F; return r; }
    public static double wrapDegrees(double v) { double r = v % 360.0; if (r >= 180.0) r -= 360.0; if (r < -180.0) r += 360.0; return r; }
    public static float degreesDifference(float a, float b) { return wrapDegrees(b - a); }
    public static float degreesDifferenceAbs(float a, float b) { return Math.abs(degreesDifference(a, b)); }
    public static float rotateIfNecessary(float v, float target, float max) { float d = degreesDifference(v, target); return target - clamp(d, -max, max); }
    public static float approach(float v, float target, float step) { step = Math.abs(step); return v < target ? clamp(v + step, v, target) : clamp(v - step, target, v); }
    public static float approachDegrees(float v, float target, float step) { return approach(v, v + degreesDifference(v, target), step); }
    public static int smallestEncompassingPowerOfTwo(int v) { int r = v - 1; r |= r >> 1; r |= r >> 2; r |= r >> 4; r |= r >> 8; r |= r >> 16; return r + 1; }
    public static boolean isPowerOfTwo(int v) { return v != 0 && (v & v - 1) == 0; }
    public static int log2(int v) { return 31 - Integer.numberOfLeadingZeros(v); }
    public static int ceillog2(int v) { v = isPowerOfTwo(v) ? v : smallestEncompassingPowerOfTwo(v); return log2(v); }
    public static float frac(float v) { return v - floor(v); }
    public static double frac(double v) { return v - lfloor(v); }
    public static long getSeed(int x, int y, int z) { long s = (long) (x * 3129871) ^ (long) z * 116129781L ^ (long) y; s = s * s * 42317861L + s * 11L; return s >> 16; }
    public static UUID createInsecureUUID(RandomSource r) { return new UUID(r.nextLong() & -61441L | 16384L, r.nextLong() & 4611686018427387903L | Long.MIN_VALUE); }
    public static UUID createInsecureUUID() { return createInsecureUUID(RandomSource.create()); }
    public static double inverseLerp(double v, double a, double b) { return (v - a) / (b - a); }
    public static float inverseLerp(float v, float a, float b) { return (v - a) / (b - a); }
    /**
     * Plain Math.atan2 here. The game's Mth.atan2 is its own table-based approximation, so results
     * can differ in the last digits.
     */
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static float invSqrt(float v) { return 1.0F / (float) Math.sqrt(v); }
    public static double invSqrt(double v) { return 1.0 / Math.sqrt(v); }
    public static int hsvToRgb(float h, float s, float v) { return java.awt.Color.HSBtoRGB(h, s, v) & 0xFFFFFF; }
    public static int hsvToArgb(float h, float s, float v, int alpha) { return alpha << 24 | hsvToRgb(h, s, v); }
    public static int murmurHash3Mixer(int v) { v ^= v >>> 16; v *= -2048144789; v ^= v >>> 13; v *= -1028477387; return v ^ v >>> 16; }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    public static double lerp2(double tx, double ty, double a, double b, double c, double d) { return lerp(ty, lerp(tx, a, b), lerp(tx, c, d)); }
    public static int lerpInt(float t, int a, int b) { return a + floor(t * (b - a)); }
    public static float rotLerp(float t, float a, float b) { return a + t * wrapDegrees(b - a); }
    public static double rotLerp(double t, double a, double b) { return a + t * wrapDegrees(b - a); }
    public static float triangleWave(float v, float period) { return (Math.abs(v % period - period * 0.5F) - period * 0.25F) / (period * 0.25F); }
    public static float square(float v) { return v * v; }
    public static double square(double v) { return v * v; }
    public static int square(int v) { return v * v; }
    public static long square(long v) { return v * v; }
    public static double smoothstep(double v) { return v * v * v * (v * (v * 6.0 - 15.0) + 10.0); }
    public static int sign(double v) { return v == 0.0 ? 0 : v > 0.0 ? 1 : -1; }
    public static double map(double v, double a0, double a1, double b0, double b1) { return lerp(inverseLerp(v, a0, a1), b0, b1); }
    public static float map(float v, float a0, float a1, float b0, float b1) { return lerp(inverseLerp(v, a0, a1), b0, b1); }
    public static double clampedMap(double v, double a0, double a1, double b0, double b1) { return clampedLerp(b0, b1, inverseLerp(v, a0, a1)); }
    public static float clampedMap(float v, float a0, float a1, float b0, float b1) { return clampedLerp(b0, b1, inverseLerp(v, a0, a1)); }
    public static int roundToward(int v, int step) { return positiveCeilDiv(v, step) * step; }
    public static int positiveCeilDiv(int a, int b) { return -Math.floorDiv(-a, b); }
    public static int nextInt(RandomSource r, int min, int max) { return min >= max ? min : r.nextInt(max - min + 1) + min; }
    public static float nextFloat(RandomSource r, float min, float max) { return min >= max ? min : r.nextFloat() * (max - min) + min; }
    public static double nextDouble(RandomSource r, double min, double max) { return min >= max ? min : r.nextDouble() * (max - min) + min; }
    public static int color(float r, float g, float b) { return color(floor(r * 255.0F), floor(g * 255.0F), floor(b * 255.0F)); }
    public static int color(int r, int g, int b) { return (r << 8) + g << 8 | b; }
    public static double length(double x, double y) { return Math.sqrt(x * x + y * y); }
    public static double length(double x, double y, double z) { return Math.sqrt(x * x + y * y + z * z); }
    public static double lengthSquared(double x, double y) { return x * x + y * y; }
    public static double lengthSquared(double x, double y, double z) { return x * x + y * y + z * z; }
    public static int quantize(double v, int step) { return floor(v / step) * step; }
}
