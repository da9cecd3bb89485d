// Stand-in host: the transforming class loader, as the game's loader has one. Installed as the
// system class loader (-Djava.system.class.loader=standin.mixin.TransformingClassLoader) by the
// launcher command and by the test run, it defines the game's and the mods' classes itself and
// runs each through the served Mixin library, which applies the mods' mixin configs.
package standin.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

public final class TransformingClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    /** Packages the parent defines: the JDK, the served libraries and this glue. */
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "com.llamalad7.mixinextras.", "org.objectweb.asm.", "standin.mixin.", "org.slf4j.",
            "com.google.", "org.apache.logging.", "org.apache.maven.surefire.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.jetbrains.",
            "javax.annotation.", "net.jodah.", "org.lwjgl.", "org.joml.", "net.neoforged.bus.");
    /** Host classes that no mixin targets; they load untransformed, before Mixin selects its configs. */
    private static final List<String> UNTRANSFORMED = List.of("standin.", "net.neoforged.fml.");

    private static TransformingClassLoader instance;
    private final ClassLoader parent;
    private volatile int state; // 0 new, 1 starting Mixin, 2 ready

    public TransformingClassLoader(ClassLoader parent) {
        super("standin", parent);
        this.parent = parent;
        instance = this;
    }

    static ClassLoader current() {
        return instance;
    }

    static ClassLoader resources() {
        return instance == null ? TransformingClassLoader.class.getClassLoader() : instance.parent;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = read(name);
                if (bytes == null) return super.loadClass(name, resolve);
                if (state == 0) start();
                boolean transform = state == 2 && UNTRANSFORMED.stream().noneMatch(name::startsWith);
                if (transform) bytes = StandinMixinService.transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private byte[] read(String name) throws ClassNotFoundException {
        try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /**
     * Boots Mixin and MixinExtras, lets the host record the mods (the config plugin asks which are
     * present), then adds each mod's mixin config and enters the default phase.
     */
    @SuppressWarnings("unchecked")
    private synchronized void start() {
        if (state != 0) return;
        state = 1;
        try {
            MixinBootstrap.init();
            MixinExtrasBootstrap.init();
            Class<?> hooks = Class.forName("standin.ModDiscovery", true, this);
            for (String config : (List<String>) hooks.getMethod("discoverMods").invoke(null)) {
                Mixins.addConfiguration(config);
            }
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            state = 2;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin could not start on the stand-in host", e);
        }
    }
}
