// Stand-in for the host game's net.neoforged.neoforge.client.event.RegisterClientExtensionsEvent: mods attach client extensions to items (mod bus); kept for the host.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    private final Map<Item, IClientItemExtensions> items = new LinkedHashMap<>();

    public RegisterClientExtensionsEvent() {
    }

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        // A repeat registration of an item replaces the earlier one here; NeoForge throws instead.
        for (Item item : items) this.items.put(item, extensions);
    }

    public boolean isItemRegistered(Item item) {
        return items.containsKey(item);
    }

    public Map<Item, IClientItemExtensions> getItemExtensions() {
        return items;
    }
}
