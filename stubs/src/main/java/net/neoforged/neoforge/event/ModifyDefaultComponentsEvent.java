// Stand-in for the host game's net.neoforged.neoforge.event.ModifyDefaultComponentsEvent: mods patch the default data components of items (mod bus).
package net.neoforged.neoforge.event;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class ModifyDefaultComponentsEvent extends Event implements IModBusEvent {
    public ModifyDefaultComponentsEvent() {
    }

    /** Applies the patch built by {@code patch} to the item's default components. */
    public void modify(ItemLike item, Consumer<DataComponentPatch.Builder> patch) {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        patch.accept(builder);
        item.asItem().modifyDefaultComponentsFrom(builder.build());
    }

    public void modifyMatching(Predicate<? super Item> predicate, Consumer<DataComponentPatch.Builder> patch) {
        for (Item item : BuiltInRegistries.ITEM) {
            if (predicate.test(item)) modify(item, patch);
        }
    }
}
