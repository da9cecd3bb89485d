// Stand-in for the host game's net.minecraft.client.renderer.entity.EntityRendererProvider: only the members this project calls.
package net.minecraft.client.renderer.entity;

public class EntityRendererProvider {
    public static class Context {}
}
