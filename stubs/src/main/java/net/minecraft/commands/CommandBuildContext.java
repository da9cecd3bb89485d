// Stand-in for the host game's net.minecraft.commands.CommandBuildContext: registry access while commands are built.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext {
    HolderLookup.Provider registries();

    static CommandBuildContext simple(HolderLookup.Provider registries) { return () -> registries; }
}
