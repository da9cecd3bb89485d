// Stand-in for the host game's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: client setup (mod bus).
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {
    }
}
