// Stand-in for the host game's com.klikli_dev.occultism.common.entity.job.CrystallizerJob: only the members this project calls.
package com.klikli_dev.occultism.common.entity.job;

public class CrystallizerJob {
}
