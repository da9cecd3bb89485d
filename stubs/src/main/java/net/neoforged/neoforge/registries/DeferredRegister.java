// Stand-in for the host game's net.neoforged.neoforge.registries.DeferredRegister: only the members this project calls.
package net.neoforged.neoforge.registries;

public class DeferredRegister<T0> {
}
