// Stand-in for the host game's net.minecraft.world.level.block.state.BlockState: one canonical instance per block and property values.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() { return owner; }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public Collection<Property<?>> getProperties() { return values.keySet(); }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>> java.util.Optional<T> getOptionalValue(Property<T> property) {
        return hasProperty(property) ? java.util.Optional.of(getValue(property)) : java.util.Optional.empty();
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        if (values.get(property).equals(value)) return this;
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return owner.getStateDefinition().state(next);
    }

    public <T extends Comparable<T>, V extends T> BlockState trySetValue(Property<T> property, V value) {
        return hasProperty(property) ? setValue(property, value) : this;
    }

    public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
        java.util.List<T> list = java.util.List.copyOf(property.getPossibleValues());
        int index = list.indexOf(getValue(property));
        return setValue(property, list.get((index + 1) % list.size()));
    }

    public boolean is(Block block) { return owner == block; }

    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag); }

    public boolean is(Holder<Block> block) { return block.value() == owner; }

    public boolean isAir() { return owner.properties().isAir; }

    public boolean liquid() { return owner.properties().liquid; }

    public FluidState getFluidState() {
        // Any LiquidBlock gives its source fluid whatever its LEVEL, and every other block gives
        // the empty fluid, while the game derives a flowing state from LEVEL and lets each block,
        // such as a waterlogged one, supply its own.
        return owner instanceof LiquidBlock liquid ? liquid.fluid().getSource(false) : Fluids.EMPTY.defaultFluidState();
    }

    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }

    @javax.annotation.Nullable
    public <T extends net.minecraft.world.level.block.entity.BlockEntity> net.minecraft.world.level.block.entity.BlockEntityTicker<T> getTicker(
            net.minecraft.world.level.Level level, net.minecraft.world.level.block.entity.BlockEntityType<T> type) {
        return owner instanceof EntityBlock entityBlock ? entityBlock.getTicker(level, this, type) : null;
    }

    /**
     * The game judges solidity by the size of the collision shape and never lets cobweb or bamboo
     * sapling block motion, but this stub counts every colliding block that is neither air nor
     * liquid.
     */
    public boolean blocksMotion() { return owner.properties().hasCollision && !isAir() && !liquid(); }

    public boolean isSolid() { return blocksMotion(); }

    /**
     * Air counts as replaceable here even without the replaceable setting, while the game reads
     * only that setting.
     */
    public boolean canBeReplaced() { return owner.properties().replaceable || isAir(); }

    public boolean requiresCorrectToolForDrops() { return owner.properties().requiresCorrectTool; }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime; }

    public int getLightEmission() { return owner.properties().lightEmission.applyAsInt(this); }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return owner.properties().mapColor; }

    public RenderShape getRenderShape() { return owner.getRenderShape(this); }

    public void onPlace(net.minecraft.world.level.Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void tick(net.minecraft.server.level.ServerLevel level, BlockPos pos, net.minecraft.util.RandomSource random) {
        owner.tick(this, level, pos, random);
    }

    public void onRemove(net.minecraft.world.level.Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        owner.onRemove(this, level, pos, newState, movedByPiston);
    }

    public BlockState updateShape(net.minecraft.core.Direction direction, BlockState neighborState,
                                  net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return owner.updateShape(this, direction, neighborState, level, pos, neighborPos);
    }

    public net.minecraft.world.phys.shapes.VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return owner.getShape(this, level, pos, net.minecraft.world.phys.shapes.CollisionContext.empty());
    }

    public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return owner.getCollisionShape(this, level, pos, net.minecraft.world.phys.shapes.CollisionContext.empty());
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, net.minecraft.core.Direction direction) {
        // The direction is ignored, so any colliding block that is neither air nor liquid and has
        // a non-empty shape counts as sturdy on every face, where the game tests whether the shape
        // fully covers that face.
        return blocksMotion() && !getCollisionShape(level, pos).isEmpty();
    }

    public net.minecraft.world.InteractionResult useWithoutItem(net.minecraft.world.level.Level level,
                                                                net.minecraft.world.entity.player.Player player,
                                                                net.minecraft.world.phys.BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public net.minecraft.world.ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, net.minecraft.world.level.Level level,
                                                               net.minecraft.world.entity.player.Player player,
                                                               net.minecraft.world.InteractionHand hand,
                                                               net.minecraft.world.phys.BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }

    public BlockState mirror(Mirror mirror) { return owner.mirror(this, mirror); }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("Block{").append(BuiltInRegistries.BLOCK.getKey(owner)).append('}');
        if (!values.isEmpty()) {
            s.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) s.append(',');
                first = false;
                s.append(e.getKey().getName()).append('=').append(e.getValue());
            }
            s.append(']');
        }
        return s.toString();
    }
}
