// Stand-in for the host game's net.minecraft.world.DifficultyInstance: the local difficulty at a place and time.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonPhaseFactor) {
        this.base = base;
        this.effectiveDifficulty = calculateDifficulty(base, levelTime, chunkInhabitedTime, moonPhaseFactor);
    }

    public Difficulty getDifficulty() {
        return base;
    }

    public float getEffectiveDifficulty() {
        return effectiveDifficulty;
    }

    public boolean isHard() {
        return effectiveDifficulty >= Difficulty.HARD.ordinal();
    }

    public boolean isHarderThan(float difficulty) {
        return effectiveDifficulty > difficulty;
    }

    public float getSpecialMultiplier() {
        if (effectiveDifficulty < 2.0F)
            return 0.0F;
        return effectiveDifficulty > 4.0F ? 1.0F : (effectiveDifficulty - 2.0F) / 2.0F;
    }

    private static float calculateDifficulty(Difficulty difficulty, long levelTime, long chunkInhabitedTime, float moonPhaseFactor) {
        if (difficulty == Difficulty.PEACEFUL)
            return 0.0F;
        boolean hard = difficulty == Difficulty.HARD;
        float extra = 0.75F;
        float timeFactor = Math.max(0.0F, Math.min(1.0F, ((float) levelTime - 72000.0F) / 1440000.0F)) * 0.25F;
        extra += timeFactor;
        float local = 0.0F;
        local += Math.max(0.0F, Math.min(1.0F, (float) chunkInhabitedTime / 3600000.0F)) * (hard ? 1.0F : 0.75F);
        local += Math.max(0.0F, Math.min(moonPhaseFactor * 0.25F, timeFactor));
        if (difficulty == Difficulty.EASY)
            local *= 0.5F;
        extra += local;
        return difficulty.getId() * extra;
    }
}
