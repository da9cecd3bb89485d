// Stand-in for the host game's com.klikli_dev.occultism.common.blockentity.DimensionalMineshaftBlockEntity: only the members this project calls.
package com.klikli_dev.occultism.common.blockentity;

public class DimensionalMineshaftBlockEntity {
}
