// Stand-in for the host game's net.neoforged.fml.LogicalSide: the logical client or server.
package net.neoforged.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isServer() {
        return this == SERVER;
    }

    public boolean isClient() {
        return this == CLIENT;
    }
}
