// Stand-in for the host game's net.neoforged.neoforgespi.language.IModInfo: only the members this project calls.
package net.neoforged.neoforgespi.language;

public class IModInfo {
}
