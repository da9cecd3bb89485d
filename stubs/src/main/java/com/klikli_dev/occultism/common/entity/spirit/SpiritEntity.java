// Stand-in for the host game's com.klikli_dev.occultism.common.entity.spirit.SpiritEntity: only the members this project calls.
package com.klikli_dev.occultism.common.entity.spirit;

public class SpiritEntity {
}
