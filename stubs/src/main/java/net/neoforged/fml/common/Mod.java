// Stand-in for the host game's net.neoforged.fml.common.Mod: only the members this project calls.
package net.neoforged.fml.common;

public @interface Mod {
}
