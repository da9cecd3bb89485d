// Stand-in for the Occultism mod's com.klikli_dev.occultism.common.entity.job.CrusherJob: a processing job.
package com.klikli_dev.occultism.common.entity.job;

public class CrusherJob extends SpiritJob {
    @Override
    public void update() {
    }
}
