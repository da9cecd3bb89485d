// Stand-in for the host game's net.minecraft.client.model.PlayerModel: only the members this project calls.
package net.minecraft.client.model;

public class PlayerModel<T0> {
}
