// Stand-in for the host game's net.neoforged.fml.ModContainer: one loaded mod, its bus, configs and extension points.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforgespi.language.IModInfo;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class ModContainer {
    private final IModInfo modInfo;
    private final IEventBus eventBus;
    private final Map<Class<? extends IExtensionPoint>, Supplier<?>> extensionPoints = new HashMap<>();
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(IModInfo modInfo, IEventBus eventBus) {
        this.modInfo = modInfo;
        this.eventBus = eventBus;
    }

    /** Host hook: a container for a mod described by id, display name and version. */
    public ModContainer(String modId, String displayName, String version, IEventBus eventBus) {
        this(new SimpleModInfo(modId, displayName, new DefaultArtifactVersion(version)), eventBus);
    }

    public String getModId() {
        return modInfo.getModId();
    }

    public String getNamespace() {
        return getModId();
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, () -> extension);
    }

    @SuppressWarnings("unchecked")
    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        Supplier<?> supplier = extensionPoints.get(point);
        return supplier == null ? Optional.empty() : Optional.ofNullable((T) supplier.get());
    }

    /**
     * Unlike NeoForge, which ignores an empty spec and loads the file through its config tracker,
     * this stub records every spec, empty or not, and reads no file.
     */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, String.format("%s-%s.toml", getModId(), type.extension()));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, this, fileName));
    }

    /** Host hook: the configs this mod registered, in order. */
    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }

    @Override
    public String toString() {
        return "ModContainer[" + getModId() + "]";
    }

    record SimpleModInfo(String modId, String displayName, ArtifactVersion version) implements IModInfo {
        @Override
        public String getModId() {
            return modId;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public ArtifactVersion getVersion() {
            return version;
        }
    }
}
