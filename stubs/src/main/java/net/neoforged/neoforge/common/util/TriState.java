// Stand-in for the host game's net.neoforged.neoforge.common.util.TriState: only the members this project calls.
package net.neoforged.neoforge.common.util;

public class TriState {
}
