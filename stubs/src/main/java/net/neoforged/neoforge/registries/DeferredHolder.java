// Stand-in for the host game's net.neoforged.neoforge.registries.DeferredHolder: only the members this project calls.
package net.neoforged.neoforge.registries;

public class DeferredHolder<T0, T1> {
}
