// Stand-in for the Occultism mod's com.klikli_dev.occultism.common.entity.job.CrystallizerJob: a processing job.
package com.klikli_dev.occultism.common.entity.job;

public class CrystallizerJob extends SpiritJob {
    @Override
    public void update() {
    }
}
