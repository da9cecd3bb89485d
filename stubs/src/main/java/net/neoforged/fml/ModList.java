// Stand-in for the host game's net.neoforged.fml.ModList: only the members this project calls.
package net.neoforged.fml;

public class ModList {
}
