// Stand-in for the host game's net.minecraft.server.level.ServerPlayerGameMode: only the members this project calls.
// Plain behaviour: holds the player's game mode (and the previous one) and sets the abilities that
// go with it.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.DEFAULT_MODE;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.serverLevel();
    }

    /**
     * Unlike the game, which also sends the new mode to every client and refreshes the level's
     * sleeping-player list, this stub only stores the mode and updates the abilities.
     */
    public boolean changeGameModeForPlayer(GameType gameMode) {
        if (gameMode == gameModeForPlayer)
            return false;
        setGameModeForPlayer(gameMode, gameModeForPlayer);
        player.onUpdateAbilities();
        return true;
    }

    protected void setGameModeForPlayer(GameType gameMode, GameType previousGameMode) {
        this.previousGameModeForPlayer = previousGameMode;
        this.gameModeForPlayer = gameMode;
        updatePlayerAbilities(gameMode, player.getAbilities());
    }

    private static void updatePlayerAbilities(GameType mode, Abilities abilities) {
        if (mode == GameType.CREATIVE) {
            abilities.mayfly = true;
            abilities.instabuild = true;
            abilities.invulnerable = true;
        } else if (mode == GameType.SPECTATOR) {
            abilities.mayfly = true;
            abilities.instabuild = false;
            abilities.invulnerable = true;
            abilities.flying = true;
        } else {
            abilities.mayfly = false;
            abilities.instabuild = false;
            abilities.invulnerable = false;
            abilities.flying = false;
        }
        abilities.mayBuild = !mode.isBlockPlacingRestricted();
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public GameType getPreviousGameModeForPlayer() {
        return previousGameModeForPlayer;
    }

    public boolean isSurvival() {
        return gameModeForPlayer.isSurvival();
    }

    public boolean isCreative() {
        return gameModeForPlayer.isCreative();
    }

    public void setLevel(ServerLevel level) {
        this.level = level;
    }

    /**
     * Empty in this stub, whereas the game's tick advances block-breaking progress here.
     */
    public void tick() {
    }

    /** Right-click with an item in the air: PlayerInteractEvent.RightClickItem, then the item's use. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // This stub has no item cooldown check, unlike the game, which passes while the item is
        // cooling down.
        if (gameModeForPlayer == GameType.SPECTATOR)
            return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (NeoForge.EVENT_BUS.post(event).isCanceled())
            return event.getCancellationResult();
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        ItemStack after = result.getObject();
        if (after == stack && after.getCount() == count)
            return result.getResult();
        if (after != stack)
            player.setItemInHand(hand, after);
        if (after.isEmpty())
            player.setItemInHand(hand, ItemStack.EMPTY);
        return result.getResult();
    }

    /**
     * Right-click on a block: PlayerInteractEvent.RightClickBlock, then the block's useItemOn (and
     * useWithoutItem for the main hand), then the item's useOn; a sneaking player with an item in
     * hand skips the block.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (NeoForge.EVENT_BUS.post(event).isCanceled())
            return event.getCancellationResult();
        // A spectator always gets PASS here, whereas the game opens the block's menu for a
        // spectator when the block has one.
        if (gameModeForPlayer == GameType.SPECTATOR)
            return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hit);
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean skipBlock = player.isSecondaryUseActive() && holding;
        if (event.getUseBlock().isTrue() || event.getUseBlock().isDefault() && !skipBlock) {
            ItemInteractionResult itemResult = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (itemResult.consumesAction())
                return itemResult.result();
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult blockResult = state.useWithoutItem(level, player, hit);
                if (blockResult.consumesAction())
                    return blockResult;
            }
        }
        if (event.getUseItem().isFalse() || stack.isEmpty())
            return InteractionResult.PASS;
        if (isCreative()) {
            int count = stack.getCount();
            InteractionResult result = stack.useOn(context);
            stack.setCount(count);
            return result;
        }
        return stack.useOn(context);
    }

    /**
     * Breaks the block as this player: posts BlockEvent.BreakEvent (cancelling keeps the block),
     * then removes it; outside creative, with a block that needs no tool or the correct tool in
     * hand, the block's playerDestroy gives its drops.
     */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir())
            return false;
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled())
            return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        BlockState destroyed = block.playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed)
            block.destroy(level, pos, destroyed);
        // This stub never calls mineBlock on the held tool, so tools take no wear, and it drops no
        // experience, unlike the game.
        ItemStack tool = player.getMainHandItem().copy();
        if (removed && !isCreative() && (!state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state))) {
            block.playerDestroy(level, player, pos, destroyed, blockEntity, tool);
        }
        return true;
    }
}
