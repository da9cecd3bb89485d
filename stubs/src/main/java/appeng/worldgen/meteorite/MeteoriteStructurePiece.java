// Stand-in for the host game's appeng.worldgen.meteorite.MeteoriteStructurePiece: only the members this project calls.
package appeng.worldgen.meteorite;

public class MeteoriteStructurePiece {
}
