// Stand-in for the host game's net.neoforged.neoforge.network.registration.HandlerThread: where payload handlers run.
package net.neoforged.neoforge.network.registration;

public enum HandlerThread {
    MAIN, NETWORK
}
