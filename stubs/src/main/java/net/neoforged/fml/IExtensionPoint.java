// Stand-in for the host game's net.neoforged.fml.IExtensionPoint: only the members this project calls.
package net.neoforged.fml;

public interface IExtensionPoint {
}
