// Stand-in for the host game's net.minecraft.client.player.AbstractClientPlayer: only the members this project calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), null, null, null, PlayerSkin.Model.WIDE, true);
    public final ClientLevel clientLevel;
    private PlayerSkin skin = DEFAULT_SKIN;

    public AbstractClientPlayer(ClientLevel clientLevel, GameProfile gameProfile) {
        super(clientLevel, BlockPos.ZERO, 0.0F, gameProfile);
        this.clientLevel = clientLevel;
    }

    public PlayerSkin getSkin() { return skin; }

    /** Host hook: the skin the server's player info would carry. */
    public void setSkin(PlayerSkin skin) { this.skin = skin; }
}
