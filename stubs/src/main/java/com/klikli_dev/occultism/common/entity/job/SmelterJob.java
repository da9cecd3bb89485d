// Stand-in for the Occultism mod's com.klikli_dev.occultism.common.entity.job.SmelterJob: a processing job.
package com.klikli_dev.occultism.common.entity.job;

public class SmelterJob extends SpiritJob {
    @Override
    public void update() {
    }
}
