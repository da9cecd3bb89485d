// Stand-in for the host game's net.neoforged.neoforge.registries.DeferredItem: only the members this project calls.
package net.neoforged.neoforge.registries;

public class DeferredItem<T0> {
}
