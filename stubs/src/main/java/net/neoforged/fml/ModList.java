// Stand-in for the host game's net.neoforged.fml.ModList: the loaded mods; the host adds each mod it loads (absent mods stay absent).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Host hook: marks the mod as loaded. */
    public synchronized void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    /** Host hook: forgets every mod. */
    public synchronized void clear() {
        mods.clear();
    }

    public synchronized boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public synchronized Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public synchronized List<IModInfo> getMods() {
        List<IModInfo> list = new ArrayList<>();
        for (ModContainer container : mods.values()) list.add(container.getModInfo());
        return list;
    }

    public synchronized int size() {
        return mods.size();
    }
}
