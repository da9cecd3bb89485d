// Stand-in for the host game's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent: common setup (mod bus).
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {
    }
}
