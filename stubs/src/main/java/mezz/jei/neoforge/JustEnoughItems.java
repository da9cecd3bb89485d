// Stand-in for the JEI mod (id "jei") on the client: as JEI does, it finds the @JeiPlugin classes of the loaded
// mods, and once the client has received both the recipes and the tags of a server it starts a runtime: the
// plugins register their categories and recipes, then get onRuntimeAvailable. Logging out, or a new start,
// stops the running one (onRuntimeUnavailable).
package mezz.jei.neoforge;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import mezz.jei.gui.recipes.RecipesGui;
import mezz.jei.library.recipes.RecipeManager;
import mezz.jei.library.recipes.RecipeManagerInternal;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

@Mod(value = "jei", dist = Dist.CLIENT)
public class JustEnoughItems {
    private static final String PLUGIN = "Lmezz/jei/api/JeiPlugin;";
    private final List<IModPlugin> plugins = new ArrayList<>();
    private boolean recipes;
    private boolean tags;
    private boolean running;

    public JustEnoughItems(IEventBus modBus) {
        NeoForge.EVENT_BUS.addListener(RecipesUpdatedEvent.class, event -> {
            recipes = true;
            start();
        });
        NeoForge.EVENT_BUS.addListener(TagsUpdatedEvent.class, event -> {
            if (event.getUpdateCause() != TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED) return;
            tags = true;
            start();
        });
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> stop());
    }

    private void start() {
        if (!recipes || !tags) return;
        recipes = tags = false;
        stop();
        if (plugins.isEmpty()) plugins.addAll(findPlugins());
        RecipeManagerInternal internal = new RecipeManagerInternal();
        // Categories handed to this registration are dropped, so the recipes below are accepted
        // for any type with no category behind it; JEI keeps the categories and lays out each
        // type's recipes with its category.
        for (IModPlugin plugin : plugins) plugin.registerCategories(categories -> { });
        for (IModPlugin plugin : plugins) plugin.registerRecipes(internal::addRecipes);
        RecipeManager manager = new RecipeManager(internal);
        RecipesGui gui = new RecipesGui(internal);
        IJeiRuntime runtime = new IJeiRuntime() {
            @Override
            public IRecipeManager getRecipeManager() {
                return manager;
            }

            @Override
            public IRecipesGui getRecipesGui() {
                return gui;
            }
        };
        running = true;
        for (IModPlugin plugin : plugins) plugin.onRuntimeAvailable(runtime);
    }

    private void stop() {
        if (!running) return;
        running = false;
        for (IModPlugin plugin : plugins) plugin.onRuntimeUnavailable();
    }

    /** The classes annotated @JeiPlugin in the loaded mods' files, one instance each. */
    private static List<IModPlugin> findPlugins() {
        List<IModPlugin> found = new ArrayList<>();
        try {
            for (Path root : standin.ModDiscovery.modRoots()) {
                List<Path> classes;
                try (Stream<Path> walk = Files.walk(root)) {
                    classes = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
                }
                for (Path file : classes) {
                    byte[] bytes = Files.readAllBytes(file);
                    if (!new String(bytes, StandardCharsets.ISO_8859_1).contains(PLUGIN)) continue;
                    String[] name = new String[1];
                    new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(int version, int access, String type, String sig, String superName, String[] interfaces) {
                            name[0] = type.replace('/', '.');
                        }

                        @Override
                        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                            if (descriptor.equals(PLUGIN)) found.add(instance(name[0]));
                            return null;
                        }
                    }, ClassReader.SKIP_CODE);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    private static IModPlugin instance(String name) {
        try {
            return (IModPlugin) Class.forName(name, true, JustEnoughItems.class.getClassLoader()).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A plugin class that cannot be loaded or built ends the search with this exception;
            // JEI logs such a failure and goes on without that plugin.
            throw new IllegalStateException("JEI plugin " + name, e);
        }
    }
}
