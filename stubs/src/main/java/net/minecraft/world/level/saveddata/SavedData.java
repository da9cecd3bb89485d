// Stand-in for the host game's net.minecraft.world.level.saveddata.SavedData: only the members this project calls.
package net.minecraft.world.level.saveddata;

public class SavedData {
    public static class Factory {}
}
