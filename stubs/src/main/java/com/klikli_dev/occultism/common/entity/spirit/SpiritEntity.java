// Stand-in for the Occultism mod's com.klikli_dev.occultism.common.entity.spirit.SpiritEntity: a summoned spirit with a job.
package com.klikli_dev.occultism.common.entity.spirit;

import com.klikli_dev.occultism.common.entity.job.SpiritJob;
import java.util.Optional;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class SpiritEntity extends PathfinderMob {
    protected SpiritJob job;
    protected boolean initialized;

    protected SpiritEntity(EntityType<? extends SpiritEntity> type, Level level) {
        super(type, level);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init() {
        initialized = true;
    }

    public Optional<SpiritJob> getJob() {
        return Optional.ofNullable(job);
    }
}
