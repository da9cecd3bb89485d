// Stand-in for the host game's net.neoforged.fml.loading.FMLEnvironment: the side the game runs on (set by the host).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
    public static boolean production = false;
}
