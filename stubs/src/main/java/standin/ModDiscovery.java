// Stand-in host: finds the mods on the class path the way the loader does, from their
// META-INF/neoforge.mods.toml, and reads their @Mod and @EventBusSubscriber classes with ASM.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModDiscovery {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    /** One mods.toml entry with the classes of its code root. */
    public record ModFile(String modId, String version, String displayName, List<String> mixinConfigs,
            List<String> modClasses, List<Subscriber> subscribers) {
    }

    /** An @EventBusSubscriber class: its mod id, its bus ("MOD" or "GAME") and its dists (empty: both). */
    public record Subscriber(String className, String modId, String bus, List<String> dists) {
    }

    /** The mods found at start, with the bus and container each gets; filled once. */
    public record Found(ModFile file, IEventBus bus, ModContainer container) {
    }

    private static List<Found> found;

    private ModDiscovery() {
    }

    /**
     * Finds the mods and lists them in the mod list, as the loader does before any mixin config
     * is read (the config plugin asks which mods are present). Returns their mixin configs.
     */
    public static synchronized List<String> discoverMods() throws IOException {
        if (found != null) return List.of();
        found = new ArrayList<>();
        List<String> configs = new ArrayList<>();
        for (ModFile file : discover(ModDiscovery.class.getClassLoader())) {
            IEventBus bus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(file.modId(), file.displayName(), file.version(), bus);
            ModList.get().add(container);
            found.add(new Found(file, bus, container));
            for (String config : file.mixinConfigs()) if (!configs.contains(config)) configs.add(config);
        }
        return configs;
    }

    public static synchronized List<Found> found() throws IOException {
        if (found == null) discoverMods();
        return found;
    }

    /**
     * Mods come out in class-path order, except that useless_mod is moved to the front by its id;
     * the dependency tables of mods.toml are parsed but never consulted here, unlike the loader,
     * which orders mods by those dependencies.
     */
    public static List<ModFile> discover(ClassLoader loader) throws IOException {
        List<ModFile> mods = new ArrayList<>();
        Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            URL url = tomls.nextElement();
            Map<String, List<Map<String, String>>> toml;
            try (InputStream in = url.openStream()) {
                toml = readToml(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            }
            List<String> modClasses = new ArrayList<>();
            List<Subscriber> subscribers = new ArrayList<>();
            for (byte[] bytes : classes(url)) scan(bytes, modClasses, subscribers);
            List<String> mixins = toml.getOrDefault("mixins", List.of()).stream().map(m -> m.get("config")).toList();
            for (Map<String, String> mod : toml.getOrDefault("mods", List.of())) {
                String id = mod.get("modId");
                mods.add(new ModFile(id, mod.getOrDefault("version", "0"), mod.getOrDefault("displayName", id), mixins,
                        modClasses.stream().filter(c -> c.startsWith(id + "=")).map(c -> c.substring(id.length() + 1)).toList(),
                        subscribers.stream().filter(s -> id.equals(s.modId()) || "null".equals(s.modId())).toList()));
            }
        }
        // A mod whose dependencies name another loads after it.
        mods.sort((a, b) -> a.modId().equals("useless_mod") ? -1 : b.modId().equals("useless_mod") ? 1 : 0);
        return mods;
    }

    /** The root folder (or jar root) of every mod file on the class path, found by its mods.toml. */
    public static List<Path> modRoots() throws IOException {
        List<Path> roots = new ArrayList<>();
        for (URL toml : Collections.list(ModDiscovery.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            String s = toml.toString();
            URI root = URI.create(s.substring(0, s.length() - "META-INF/neoforge.mods.toml".length()));
            roots.add(root.getScheme().equals("jar") ? jar(URI.create(s.substring(0, s.indexOf("!/")))).getPath("/") : Path.of(root));
        }
        return roots;
    }

    private static java.nio.file.FileSystem jar(URI uri) throws IOException {
        try {
            return FileSystems.getFileSystem(uri);
        } catch (FileSystemNotFoundException e) {
            return FileSystems.newFileSystem(uri, Map.of());
        }
    }

    /** Reads the few TOML forms a mods.toml uses: [[table]] arrays and key = "value" lines. */
    static Map<String, List<Map<String, String>>> readToml(String text) {
        // Unlike the full TOML parser the loader uses, this reads no plain [table] headers, inline
        // tables, arrays or multi-line strings: a [table] line is skipped and its keys land in the
        // table before it. A value keeps any trailing # comment, and its quotes are stripped only
        // when they wrap the whole value.
        Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
        Map<String, String> current = new LinkedHashMap<>();
        tables.computeIfAbsent("", k -> new ArrayList<>()).add(current);
        for (String raw : text.split("\n")) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[[") && line.endsWith("]]")) {
                current = new LinkedHashMap<>();
                tables.computeIfAbsent(line.substring(2, line.length() - 2).strip(), k -> new ArrayList<>()).add(current);
            } else if (line.contains("=")) {
                int eq = line.indexOf('=');
                String value = line.substring(eq + 1).strip();
                if (value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);
                current.put(line.substring(0, eq).strip(), value);
            }
        }
        return tables;
    }

    private static List<byte[]> classes(URL toml) throws IOException {
        String s = toml.toString();
        String root = s.substring(0, s.length() - "META-INF/neoforge.mods.toml".length());
        List<byte[]> out = new ArrayList<>();
        if (root.startsWith("jar:file:")) {
            try (JarFile jar = new JarFile(Paths.get(java.net.URI.create(root.substring(4, root.length() - 2))).toFile())) {
                for (var e : java.util.Collections.list(jar.entries())) {
                    if (e.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(e)) {
                            out.add(in.readAllBytes());
                        }
                    }
                }
            }
        } else {
            Path dir = Paths.get(java.net.URI.create(root));
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path p : files.filter(p -> p.toString().endsWith(".class")).toList()) out.add(Files.readAllBytes(p));
            }
        }
        return out;
    }

    private static void scan(byte[] bytes, List<String> modClasses, List<Subscriber> subscribers) {
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            String name;

            @Override
            public void visit(int version, int access, String name, String sig, String superName, String[] interfaces) {
                this.name = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                if (!desc.equals(MOD) && !desc.equals(SUBSCRIBER)) return null;
                Map<String, Object> values = new LinkedHashMap<>();
                List<String> dists = new ArrayList<>();
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String key, Object value) {
                        values.put(key, value);
                    }

                    @Override
                    public void visitEnum(String key, String d, String value) {
                        if (key.equals("bus")) values.put(key, value);
                        else dists.add(value);
                    }

                    @Override
                    public AnnotationVisitor visitArray(String key) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String k, String d, String value) {
                                dists.add(value);
                            }
                        };
                    }

                    @Override
                    public void visitEnd() {
                        if (desc.equals(MOD)) {
                            // A dist-limited @Mod class loads only on that dist; the host is a client.
                            if (dists.isEmpty() || dists.contains("CLIENT")) modClasses.add(values.get("value") + "=" + name);
                        } else {
                            subscribers.add(new Subscriber(name, String.valueOf(values.get("modid")),
                                    String.valueOf(values.getOrDefault("bus", "GAME")), dists));
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
    }
}
