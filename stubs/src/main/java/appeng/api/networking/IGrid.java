// Stand-in for the host game's appeng.api.networking.IGrid: only the members this project calls.
package appeng.api.networking;

public class IGrid {
}
