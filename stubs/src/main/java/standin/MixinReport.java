// Stand-in host: the start-up report of the mods' mixins. It loads each mixin's target (as the game
// would when it first uses it), then lists which mixins were applied and which were not, and why.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

public final class MixinReport {
    private MixinReport() {
    }

    /** Each mixin class of the mods' configs with its state: "applied", or why it was not. */
    public static Map<String, String> collect() throws IOException {
        ClassLoader loader = MixinReport.class.getClassLoader();
        Map<String, List<String>> targetsByMixin = new LinkedHashMap<>();
        for (ModDiscovery.Found found : ModDiscovery.found()) {
            for (String config : found.file().mixinConfigs()) {
                JsonObject json;
                try (InputStream in = loader.getResourceAsStream(config)) {
                    json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                String pkg = json.get("package").getAsString();
                // All three lists are gathered whatever the side, while Mixin itself applies a
                // config's server list only on a dedicated server and its client list only on a
                // client.
                for (String list : List.of("mixins", "client", "server")) {
                    if (!json.has(list)) continue;
                    for (JsonElement name : json.getAsJsonArray(list)) {
                        String mixin = pkg + "." + name.getAsString();
                        targetsByMixin.put(mixin, targets(loader, mixin));
                    }
                }
            }
        }
        Map<String, String> states = new LinkedHashMap<>();
        for (var entry : targetsByMixin.entrySet()) {
            String state = null;
            for (String target : entry.getValue()) {
                if (loader.getResource(target.replace('.', '/') + ".class") == null) {
                    state = "not applied: target " + target + " is absent (its mod is not on the host)";
                    continue;
                }
                try {
                    // Passing false loads the target without running its static initializers,
                    // whereas the game's first active use of a class also initializes it.
                    Class.forName(target, false, loader);
                } catch (ClassNotFoundException | LinkageError e) {
                    state = "not applied: target " + target + " failed to load: " + e;
                    continue;
                }
                // Mixin records an application on the mixin's own class info.
                ClassInfo info = ClassInfo.fromCache(entry.getKey());
                boolean applied = info != null && !info.getAppliedMixins().isEmpty();
                state = applied ? "applied to " + target : "not applied: skipped by its config plugin";
                if (applied) break;
            }
            states.put(entry.getKey(), state);
        }
        return states;
    }

    public static void print(java.io.PrintStream out) throws IOException {
        out.println("Mixins:");
        collect().forEach((mixin, state) -> out.println("  " + mixin.substring(mixin.lastIndexOf('.') + 1) + ": " + state));
    }

    /** The target class names of a mixin, read from its @Mixin annotation. */
    private static List<String> targets(ClassLoader loader, String mixin) throws IOException {
        List<String> targets = new ArrayList<>();
        try (InputStream in = loader.getResourceAsStream(mixin.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                    if (!desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String n, Object value) {
                                    targets.add(value instanceof Type type ? type.getClassName() : value.toString().replace('/', '.'));
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        return targets;
    }
}
