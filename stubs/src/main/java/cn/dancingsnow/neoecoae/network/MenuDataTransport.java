// Stand-in for the NeoECOAE mod's cn.dancingsnow.neoecoae.network.MenuDataTransport: menu data channels.
package cn.dancingsnow.neoecoae.network;

public final class MenuDataTransport {
    private MenuDataTransport() {
    }

    public enum Channel {
        PATTERNS
    }
}
