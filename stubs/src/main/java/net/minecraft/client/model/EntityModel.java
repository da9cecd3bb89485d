// Stand-in for the host game's net.minecraft.client.model.EntityModel: only the members this project calls.
package net.minecraft.client.model;

public class EntityModel<T0> {
}
