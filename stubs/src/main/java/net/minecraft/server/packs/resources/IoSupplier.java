// Stand-in for the host game's net.minecraft.server.packs.resources.IoSupplier.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
