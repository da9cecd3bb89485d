// Stand-in for the host game's net.minecraft.server.level.ServerPlayer: only the members this project calls.
// Plain behaviour: game mode through gameMode, teleporting between levels, the open menu, and
// the chat / action-bar messages it was sent, kept in order for the host to read (sentMessages).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public ServerGamePacketListenerImpl connection;
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private Entity camera;
    private boolean isChangingDimension;
    private int containerCounter;
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private float respawnAngle;
    private boolean respawnForced;
    private ClientInformation clientInformation;
    private final List<SentMessage> sentMessages = new ArrayList<>();

    /** A chat (overlay false) or action-bar (overlay true) message sent to the player. */
    public record SentMessage(Component message, boolean overlay) {
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.clientInformation = clientInformation;
        this.gameMode = new ServerPlayerGameMode(this);
        this.camera = this;
    }

    // ---- level and server ----

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void setServerLevel(ServerLevel level) {
        setLevel(level);
        gameMode.setLevel(level);
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    public void updateOptions(ClientInformation information) {
        this.clientInformation = information;
    }

    // ---- game mode ----

    public boolean setGameMode(GameType mode) {
        // No game-mode packet is sent and shoulder entities stay on a switch to spectator, unlike
        // the game.
        if (!gameMode.changeGameModeForPlayer(mode))
            return false;
        if (mode == GameType.SPECTATOR)
            stopRiding();
        else
            setCamera(this);
        onUpdateAbilities();
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameMode != null && gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode != null && gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    /**
     * Empty; the game sends the current abilities to the client.
     */
    @Override
    public void onUpdateAbilities() {
    }

    public Entity getCamera() {
        return camera == null ? this : camera;
    }

    public void setCamera(Entity entity) {
        Entity previous = getCamera();
        camera = entity == null ? this : entity;
        // No camera packet is sent, and the player is moved only when the camera is in another
        // level; the game teleports to the camera on every change.
        if (previous != camera && camera.level() instanceof ServerLevel level && level != level())
            teleportTo(level, camera.getX(), camera.getY(), camera.getZ(), Set.of(), getYRot(), getXRot());
    }

    // ---- messages ----

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /**
     * Recorded instead of sent: nothing reaches connection, where the game sends a system chat
     * packet.
     */
    public void sendSystemMessage(Component message, boolean overlay) {
        sentMessages.add(new SentMessage(message, overlay));
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    /** Stand-in hook: the messages sent so far, oldest first. */
    public List<SentMessage> sentMessages() {
        return sentMessages;
    }

    /** Stand-in hook: returns the messages sent since the last call and forgets them. */
    public List<SentMessage> takeSentMessages() {
        List<SentMessage> out = List.copyOf(sentMessages);
        sentMessages.clear();
        return out;
    }

    /**
     * Empty; the game plays the sound to this player alone.
     */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    // ---- movement between levels ----

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, Set.of(), yRot, xRot);
    }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relatives, float yRot, float xRot) {
        // A sleeping player is refused here, where the game wakes them and teleports; relatives
        // are ignored, so coordinates are always absolute.
        if (isSleeping())
            return false;
        stopRiding();
        setCamera(this);
        if (level == level()) {
            moveTo(x, y, z, yRot, xRot);
            setYHeadRot(yRot);
            return true;
        }
        changeDimension(new DimensionTransition(level, new Vec3(x, y, z), Vec3.ZERO, yRot, xRot, DimensionTransition.DO_NOTHING));
        return true;
    }

    @Override
    public void teleportTo(double x, double y, double z) {
        teleportTo(serverLevel(), x, y, z, Set.of(), getYRot(), getXRot());
    }

    /** Moves this same player object into the target level (players are never copied). */
    @Override
    public Entity changeDimension(DimensionTransition transition) {
        if (isRemoved())
            return null;
        ServerLevel target = transition.newLevel();
        ServerLevel from = serverLevel();
        Vec3 pos = transition.pos();
        if (target != from) {
            isChangingDimension = true;
            from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
            unsetRemoved();
            setServerLevel(target);
            moveTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
            target.addDuringTeleport(this);
            isChangingDimension = false;
        } else {
            moveTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
        }
        setDeltaMovement(transition.speed());
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    public boolean isChangingDimension() {
        return isChangingDimension;
    }

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    public boolean isRespawnForced() {
        return respawnForced;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        // sendMessage is ignored; the game tells the player their spawn was set when it asks and
        // the spawn changed.
        if (pos == null) {
            respawnPosition = null;
            respawnDimension = Level.OVERWORLD;
            respawnAngle = 0.0F;
            respawnForced = false;
        } else {
            respawnPosition = pos;
            respawnDimension = dimension;
            respawnAngle = angle;
            respawnForced = forced;
        }
    }

    // ---- menus ----

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null)
            return OptionalInt.empty();
        if (containerMenu != null)
            closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null)
            return OptionalInt.empty();
        containerMenu = menu;
        if (connection != null)
            connection.send(new net.minecraft.network.protocol.game.ClientboundOpenScreenPacket(containerCounter, menu.getType(), provider.getDisplayName()));
        menu.sendAllDataToRemote(); // initMenu: the menu's contents go to the client
        return OptionalInt.of(containerCounter);
    }

    /** The server closes the menu: the client's screen closes too. */
    @Override
    public void closeContainer() {
        if (connection != null && containerMenu != null)
            connection.send(new net.minecraft.network.protocol.game.ClientboundContainerClosePacket(containerMenu.containerId));
        doCloseContainer();
    }

    /** Q: one item of the held stack (or all of it) thrown as an item entity. */
    public boolean drop(boolean fullStack) {
        Inventory inventory = getInventory();
        ItemStack held = inventory.getSelected();
        ItemStack thrown = held.isEmpty() ? ItemStack.EMPTY : inventory.removeItem(inventory.selected, fullStack ? held.getCount() : 1);
        return drop(thrown, false, true) != null;
    }

    // ---- tick ----

    /** The server-side part of the tick; Player.tick runs from doTick, as the connection calls it. */
    @Override
    public void tick() {
        gameMode.tick();
        if (!level().isClientSide && containerMenu != null && !containerMenu.stillValid(this))
            closeContainer();
        if (containerMenu != null) containerMenu.broadcastChanges();
    }

    public void doTick() {
        super.tick();
    }

    @Override
    public boolean isControlledByLocalInstance() {
        return false;
    }

    /**
     * Always false; the game reports true once the player has disconnected.
     */
    public boolean hasDisconnected() {
        return false;
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        if (gameMode.getPreviousGameModeForPlayer() != null)
            tag.putInt("previousPlayerGameType", gameMode.getPreviousGameModeForPlayer().getId());
        tag.putString("Dimension", level().dimension().location().toString());
        if (respawnPosition != null) {
            tag.putInt("SpawnX", respawnPosition.getX());
            tag.putInt("SpawnY", respawnPosition.getY());
            tag.putInt("SpawnZ", respawnPosition.getZ());
            tag.putBoolean("SpawnForced", respawnForced);
            tag.putFloat("SpawnAngle", respawnAngle);
            tag.putString("SpawnDimension", respawnDimension.location().toString());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType", Tag.TAG_ANY_NUMERIC)) {
            GameType previous = tag.contains("previousPlayerGameType", Tag.TAG_ANY_NUMERIC)
                    ? GameType.byNullableId(tag.getInt("previousPlayerGameType")) : null;
            gameMode.setGameModeForPlayer(GameType.byId(tag.getInt("playerGameType")), previous);
        }
        if (tag.contains("SpawnX", Tag.TAG_ANY_NUMERIC)) {
            respawnPosition = new BlockPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ"));
            respawnForced = tag.getBoolean("SpawnForced");
            respawnAngle = tag.getFloat("SpawnAngle");
            if (tag.contains("SpawnDimension"))
                respawnDimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("SpawnDimension")));
        }
    }

    /**
     * Copies the inventory every time and ignores keepEverything; the game copies everything only
     * when keepEverything is true, and otherwise the inventory only under the keepInventory rule
     * or for spectators.
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        getInventory().replaceWith(that.getInventory());
        getAbilities().flying = that.getAbilities().flying;
        getAbilities().mayfly = that.getAbilities().mayfly;
        getAbilities().instabuild = that.getAbilities().instabuild;
        getAbilities().invulnerable = that.getAbilities().invulnerable;
        getPersistentData().merge(that.getPersistentData());
        setRespawnPosition(that.respawnDimension, that.respawnPosition, that.respawnAngle, that.respawnForced, false);
        gameMode.setGameModeForPlayer(that.gameMode.getGameModeForPlayer(), that.gameMode.getPreviousGameModeForPlayer());
    }
}
