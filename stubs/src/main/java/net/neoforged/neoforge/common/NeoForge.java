// Stand-in for the host game's net.neoforged.neoforge.common.NeoForge: only the members this project calls.
package net.neoforged.neoforge.common;

public class NeoForge {
}
