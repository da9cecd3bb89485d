// Stand-in for the host game's com.lowdragmc.lowdraglib2.gui.factory.BlockUIMenuType: only the members this project calls.
package com.lowdragmc.lowdraglib2.gui.factory;

public class BlockUIMenuType {
    public static class BlockUIHolder {}
}
