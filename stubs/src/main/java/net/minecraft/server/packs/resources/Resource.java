// Stand-in for the host game's net.minecraft.server.packs.resources.Resource: only the members this project calls.
package net.minecraft.server.packs.resources;

public class Resource {
}
