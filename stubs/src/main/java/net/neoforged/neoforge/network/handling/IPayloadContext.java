// Stand-in for the host game's net.neoforged.neoforge.network.handling.IPayloadContext: only the members this project calls.
package net.neoforged.neoforge.network.handling;

public class IPayloadContext {
}
