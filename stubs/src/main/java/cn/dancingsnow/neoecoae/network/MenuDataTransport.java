// Stand-in for the host game's cn.dancingsnow.neoecoae.network.MenuDataTransport: only the members this project calls.
package cn.dancingsnow.neoecoae.network;

public class MenuDataTransport {
    public static class Channel {}
}
