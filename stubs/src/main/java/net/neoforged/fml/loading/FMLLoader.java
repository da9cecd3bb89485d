// Stand-in for the host game's net.neoforged.fml.loading.FMLLoader: entry to the loading mod list and the side.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLLoader {
    public static LoadingModList getLoadingModList() {
        return LoadingModList.get();
    }

    public static Dist getDist() {
        return FMLEnvironment.dist;
    }

    public static boolean isProduction() {
        return FMLEnvironment.production;
    }
}
