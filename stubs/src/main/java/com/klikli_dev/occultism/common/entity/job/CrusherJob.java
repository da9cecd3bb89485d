// Stand-in for the host game's com.klikli_dev.occultism.common.entity.job.CrusherJob: only the members this project calls.
package com.klikli_dev.occultism.common.entity.job;

public class CrusherJob {
}
