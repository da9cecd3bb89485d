// Stand-in for the host game's net.minecraft.world.entity.ai.navigation.PathNavigation: no path finding;
// the mob is steered in a straight line toward its target until it is close.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Vec3 target;
    protected Entity targetEntity;
    protected double speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        targetEntity = null;
        speedModifier = speed;
        // Always returns true; the game's class returns false when no path can be built.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        target = entity.position();
        targetEntity = entity;
        speedModifier = speed;
        return true;
    }

    public void setSpeedModifier(double speed) {
        speedModifier = speed;
    }

    public boolean isDone() {
        return target == null;
    }

    public boolean isInProgress() {
        return target != null;
    }

    public void stop() {
        target = null;
        targetEntity = null;
    }

    public Vec3 getTargetPos() {
        return target;
    }

    public void tick() {
        if (target == null)
            return;
        if (targetEntity != null) {
            if (targetEntity.isRemoved() || targetEntity.level() != mob.level()) {
                stop();
                return;
            }
            target = targetEntity.position();
        }
        double dx = target.x - mob.getX();
        double dz = target.z - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 0.5) {
            stop();
            return;
        }
        double step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier * 0.3;
        Vec3 motion = mob.getDeltaMovement();
        // Sets velocity and facing directly instead of feeding waypoints to the mob's move control
        // as the game's class does.
        mob.setDeltaMovement(dx / distance * step, motion.y, dz / distance * step);
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
    }
}
