// Stand-in for the AE2 mod's appeng.api.networking.IInWorldGridNodeHost: only the members this project calls.
package appeng.api.networking;

import net.minecraft.core.Direction;

public interface IInWorldGridNodeHost {
    IGridNode getGridNode(Direction dir);
}
