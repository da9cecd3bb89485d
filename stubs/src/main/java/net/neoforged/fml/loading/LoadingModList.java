// Stand-in for the host game's net.neoforged.fml.loading.LoadingModList: the mods being loaded; here the same set the host put in ModList.
package net.neoforged.fml.loading;

import java.util.List;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

public class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();

    public static LoadingModList get() {
        return INSTANCE;
    }

    public List<IModInfo> getMods() {
        return ModList.get().getMods();
    }
}
