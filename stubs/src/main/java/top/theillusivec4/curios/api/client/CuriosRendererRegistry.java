// Stand-in for the Curios mod's top.theillusivec4.curios.api.client.CuriosRendererRegistry: curio renderers by item.
package top.theillusivec4.curios.api.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.world.item.Item;

public final class CuriosRendererRegistry {
    private static final Map<Item, Supplier<ICurioRenderer>> RENDERERS = new HashMap<>();

    private CuriosRendererRegistry() {
    }

    public static void register(Item item, Supplier<ICurioRenderer> renderer) {
        RENDERERS.put(item, renderer);
    }

    public static Optional<ICurioRenderer> getRenderer(Item item) {
        // This stub calls the supplier on every lookup, while Curios calls each supplier once when
        // loading its renderers and returns that cached one.
        return Optional.ofNullable(RENDERERS.get(item)).map(Supplier::get);
    }
}
