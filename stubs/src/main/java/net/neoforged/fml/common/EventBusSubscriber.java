// Stand-in for the host game's net.neoforged.fml.common.EventBusSubscriber: only the members this project calls.
package net.neoforged.fml.common;

public @interface EventBusSubscriber {
    public static class Bus {}
}
