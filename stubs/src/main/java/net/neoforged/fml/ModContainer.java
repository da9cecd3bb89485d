// Stand-in for the host game's net.neoforged.fml.ModContainer: only the members this project calls.
package net.neoforged.fml;

public class ModContainer {
}
