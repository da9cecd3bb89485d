// Stand-in for the host game's net.neoforged.fml.ModLoadingContext: the container of the mod being constructed (set by the host).
package net.neoforged.fml;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer activeContainer;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public ModContainer getActiveContainer() {
        return activeContainer;
    }

    /** Host hook: the mod whose constructor is running (null after loading). */
    public void setActiveContainer(ModContainer container) {
        this.activeContainer = container;
    }

    public String getActiveNamespace() {
        return activeContainer == null ? "minecraft" : activeContainer.getNamespace();
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        activeContainer.registerConfig(type, spec);
    }
}
