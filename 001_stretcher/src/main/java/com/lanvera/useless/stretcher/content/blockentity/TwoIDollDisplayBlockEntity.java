/*
 * Block entity that holds one doll item and a spin state. Its angle is a stored offset plus 1.8
 * degrees per game tick elapsed since spinning began. Server-side changes mark the entity dirty
 * and send a block update. The client receives the full saved tag, so it can compute the same
 * angle from game time.
 */
package com.lanvera.useless.stretcher.content.blockentity;

import com.lanvera.useless.stretcher.init.ModBlockEntities;
import com.lanvera.useless.stretcher.init.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class TwoIDollDisplayBlockEntity extends BlockEntity {
    private ItemStack doll = ItemStack.EMPTY;
    private boolean spinning;
    private float rotationOffset;
    private long spinStartedAt;

    public TwoIDollDisplayBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TWO_I_DOLL_DISPLAY.get(), pos, state);
    }

    public void setDoll(ItemStack stack) {
        // Only the doll item is accepted, stored as a single-count copy; any other stack clears
        // the slot.
        doll = stack.is(ModItems.TWO_I_DOLL.get()) ? stack.copyWithCount(1) : ItemStack.EMPTY;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public ItemStack copyDoll() {
        // An empty slot still yields a fresh doll, so callers always receive one.
        return doll.isEmpty() ? new ItemStack(ModItems.TWO_I_DOLL.get()) : doll.copyWithCount(1);
    }

    public boolean isSpinning() {
        return spinning;
    }

    public float rotationAt(double gameTime) {
        // Example: with offset 90, spin start 100 and game time 150, elapsed is 50 × 1.8 = 90,
        // giving 180. Time before the start counts as 0, and the % keeps the sign of the sum.
        double elapsed = spinning ? Math.max(0.0, gameTime - spinStartedAt) * 1.8 : 0.0;
        return (float) ((rotationOffset + elapsed) % 360.0);
    }

    public void toggleSpinning() {
        if (level == null || level.isClientSide) return;
        // The current angle is captured before the start time and flag change, so starting or
        // stopping continues from the visible angle without a jump.
        rotationOffset = rotationAt(level.getGameTime());
        spinStartedAt = level.getGameTime();
        spinning = !spinning;
        setChanged();
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The doll is omitted when empty, and loading treats a missing key as empty.
        if (!doll.isEmpty()) tag.put("Doll", doll.save(registries));
        tag.putBoolean("Spinning", spinning);
        tag.putFloat("SpinAngle", rotationOffset);
        tag.putLong("SpinStart", spinStartedAt);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ItemStack restored = tag.contains("Doll")
                ? ItemStack.parseOptional(registries, tag.getCompound("Doll"))
                : ItemStack.EMPTY;
        // The loaded stack is revalidated the same way setDoll does.
        doll = restored.is(ModItems.TWO_I_DOLL.get()) ? restored.copyWithCount(1) : ItemStack.EMPTY;
        spinning = tag.getBoolean("Spinning");
        float angle = tag.getFloat("SpinAngle");
        // A non-finite saved angle resets to 0.
        rotationOffset = Float.isFinite(angle) ? angle % 360.0F : 0.0F;
        spinStartedAt = tag.getLong("SpinStart");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries the full save, including doll and spin fields.
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
