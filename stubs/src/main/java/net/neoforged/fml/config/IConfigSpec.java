// Stand-in for the host game's net.neoforged.fml.config.IConfigSpec: a config specification (see ModConfigSpec).
package net.neoforged.fml.config;

public interface IConfigSpec {
    boolean isEmpty();
}
