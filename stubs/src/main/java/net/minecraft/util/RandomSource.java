// Stand-in for the host game's net.minecraft.util.RandomSource: random numbers, backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return new JavaRandom(new Random()); }
    static RandomSource create(long seed) { return new JavaRandom(new Random(seed)); }
    /**
     * Both factories return an ordinary create() instance here. The game gives a single-threaded
     * random source and a separate thread-safe random source class instead.
     */
    static RandomSource createNewThreadLocalInstance() { return create(); }
    static RandomSource createThreadSafe() { return create(); }

    RandomSource fork();
    void setSeed(long seed);
    int nextInt();
    int nextInt(int bound);
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
    double nextGaussian();

    default int nextIntBetweenInclusive(int min, int max) { return nextInt(max - min + 1) + min; }
    default int nextInt(int origin, int bound) {
        if (origin >= bound) throw new IllegalArgumentException("bound - origin is non positive");
        return origin + nextInt(bound - origin);
    }
    default double triangle(double mode, double deviation) { return mode + deviation * (nextDouble() - nextDouble()); }
    default void consumeCount(int count) { for (int i = 0; i < count; i++) nextInt(); }

    /** The one implementation in the stand-in host. */
    final class JavaRandom implements RandomSource {
        private final Random random;
        JavaRandom(Random random) { this.random = random; }
        @Override public RandomSource fork() { return create(random.nextLong()); }
        @Override public void setSeed(long seed) { random.setSeed(seed); }
        @Override public int nextInt() { return random.nextInt(); }
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public long nextLong() { return random.nextLong(); }
        @Override public boolean nextBoolean() { return random.nextBoolean(); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
        @Override public double nextGaussian() { return random.nextGaussian(); }
    }
}
