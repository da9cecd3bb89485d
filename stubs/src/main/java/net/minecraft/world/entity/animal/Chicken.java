// Stand-in for the host game's net.minecraft.world.entity.animal.Chicken: only the members this project calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Chicken extends Animal {
    public int eggTime;
    public boolean isChickenJockey;

    public Chicken(EntityType<? extends Chicken> type, Level level) {
        super(type, level);
        this.eggTime = random.nextInt(6000) + 6000;
    }

    public boolean isChickenJockey() {
        return isChickenJockey;
    }

    public void setChickenJockey(boolean jockey) {
        isChickenJockey = jockey;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Resets the timer without laying an egg, unlike the game's Chicken, which drops one.
        if (!level().isClientSide && isAlive() && !isBaby() && !isChickenJockey() && --eggTime <= 0)
            eggTime = random.nextInt(6000) + 6000;
    }
}
