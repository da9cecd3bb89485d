// Stand-in for the host game's com.klikli_dev.occultism.common.entity.job.SmelterJob: only the members this project calls.
package com.klikli_dev.occultism.common.entity.job;

public class SmelterJob {
}
