// Stand-in for the Occultism mod's com.klikli_dev.occultism.common.entity.job.SpiritJob: the work a spirit does each tick.
package com.klikli_dev.occultism.common.entity.job;

public abstract class SpiritJob {
    public abstract void update();
}
