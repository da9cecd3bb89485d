// Stand-in for the host game's net.minecraft.world.level.block.Block: a block type with its state definition and default state.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { this.defaultBlockState = state; }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }

    public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {}

    // Called by ServerPlayerGameMode.destroyBlock outside creative; the game drops the block's loot here.
    /** Drops what the block's getDrops gives for this player and tool, as survival breaking does. */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable net.minecraft.world.level.block.entity.BlockEntity blockEntity, ItemStack tool) {
        // The game also awards the block-mined stat and adds food exhaustion to the player before
        // dropping; this stub only drops.
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable net.minecraft.world.level.block.entity.BlockEntity blockEntity,
                                     @Nullable net.minecraft.world.entity.Entity entity, ItemStack tool) {
        if (!(level instanceof net.minecraft.server.level.ServerLevel server)) return;
        net.minecraft.world.level.storage.loot.LootParams.Builder builder = new net.minecraft.world.level.storage.loot.LootParams.Builder(server)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, net.minecraft.world.phys.Vec3.atCenterOf(pos))
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.TOOL, tool)
                .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, entity)
                .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_ENTITY, blockEntity);
        // After the drops, the game also calls spawnAfterBreak on the state, which this stub
        // omits.
        for (ItemStack drop : state.getBlock().getDrops(state, builder)) popResource(level, pos, drop);
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) { return new ItemStack(this); }

    @Override
    public Item asItem() { return Item.byBlock(this); }

    public String getDescriptionId() {
        return net.minecraft.Util.makeDescriptionId("block", net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this));
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Unlike the game, there is no check of the block-drops game rule here.
        if (level.isClientSide() || stack.isEmpty()) return;
        // The item spawns exactly at the block centre; the game adds a small random offset.
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }

    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState updated = state;
        // Goes through Direction.values(), starting down then up, while the game uses its own
        // fixed update order starting west; since each step feeds the next, results can differ.
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            updated = updated.updateShape(direction, level.getBlockState(neighbor), level, pos, neighbor);
        }
        return updated;
    }

    public static Block byItem(@Nullable Item item) {
        return item instanceof net.minecraft.world.item.BlockItem blockItem ? blockItem.getBlock() : Blocks.AIR;
    }

    @Override
    public String toString() { return "Block{" + net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
