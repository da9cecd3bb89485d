// Stand-in for the host game's net.minecraft.network.syncher.SynchedEntityData: only the members this project calls.
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class Builder {}
}
