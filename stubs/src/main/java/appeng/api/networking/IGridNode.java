// Stand-in for the AE2 mod's appeng.api.networking.IGridNode: only the members this project calls.
package appeng.api.networking;

public interface IGridNode {
    IGrid getGrid();

    boolean isActive();
}
