// Stand-in for the host game's net.minecraft.world.entity.ai.attributes.AttributeSupplier: only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
    public static class Builder {}
}
