// Stand-in for the host game's net.minecraft.world.level.block.entity.BrushableBlockEntity: suspicious sand/gravel brushing.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.loot.LootTable;

public class BrushableBlockEntity extends BlockEntity {
    private int brushCount;
    private long brushCountResetsAtTick;
    private long coolDownEndsAtTick;
    private ItemStack item = ItemStack.EMPTY;
    @Nullable
    private Direction hitDirection;
    @Nullable
    private ResourceKey<LootTable> lootTable;
    private long lootTableSeed;

    public BrushableBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BRUSHABLE_BLOCK, pos, state);
    }

    public boolean brush(long gameTime, Player player, Direction direction) {
        if (hitDirection == null) hitDirection = direction;
        brushCountResetsAtTick = gameTime + 40L;
        if (gameTime >= coolDownEndsAtTick && level instanceof ServerLevel) {
            coolDownEndsAtTick = gameTime + 10L;
            unpackLootTable(player);
            int before = getCompletionState();
            if (++brushCount >= 10) {
                brushingCompleted(player);
                return true;
            }
            // The game also schedules a block tick two ticks ahead here, which drives checkReset,
            // but this stub schedules none.
            int after = getCompletionState();
            if (before != after) {
                BlockState state = getBlockState().setValue(BlockStateProperties.DUSTED, after);
                level.setBlock(getBlockPos(), state, 3);
            }
            return false;
        }
        return false;
    }

    public void unpackLootTable(Player player) {
        if (lootTable != null && level != null && !level.isClientSide() && level.getServer() != null) {
            // The stand-in host ships no loot table data, so a roll yields nothing.
            item = ItemStack.EMPTY;
            lootTable = null;
            setChanged();
        }
    }

    private void brushingCompleted(Player player) {
        if (level != null && level.getServer() != null) {
            dropContent(player);
            BlockState state = getBlockState();
            Block turnsInto = state.getBlock() instanceof BrushableBlock brushable ? brushable.getTurnsInto() : Blocks.AIR;
            // The game also fires a level event for the completion effects before this swap, but
            // this stub does not.
            level.setBlock(worldPosition, turnsInto.defaultBlockState(), 3);
        }
    }

    private void dropContent(Player player) {
        if (level != null && level.getServer() != null) {
            unpackLootTable(player);
            if (!item.isEmpty()) {
                Direction side = hitDirection == null ? Direction.UP : hitDirection;
                BlockPos at = worldPosition.relative(side, 1);
                ItemEntity drop = new ItemEntity(level, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, item.split(level.random.nextInt(21) + 10));
                level.addFreshEntity(drop);
                item = ItemStack.EMPTY;
            }
        }
    }

    public void checkReset() {
        // Unlike the game, this stub never clears hitDirection or the timers when the count
        // reaches zero, and schedules no further tick while the count is above zero.
        if (level != null && brushCount != 0 && level.getGameTime() >= brushCountResetsAtTick) {
            int before = getCompletionState();
            brushCount = Math.max(0, brushCount - 2);
            int after = getCompletionState();
            if (before != after) level.setBlock(getBlockPos(), getBlockState().setValue(BlockStateProperties.DUSTED, after), 3);
            brushCountResetsAtTick = level.getGameTime() + 4L;
        }
    }

    private int getCompletionState() {
        if (brushCount == 0) return 0;
        if (brushCount < 3) return 1;
        return brushCount < 6 ? 2 : 3;
    }

    public void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    @Nullable
    public Direction getHitDirection() { return hitDirection; }

    public ItemStack getItem() { return item; }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // After reading a loot table the game also empties item, but this stub leaves it as it
        // was.
        if (tag.contains("LootTable", 8)) {
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("LootTable"));
            lootTable = id == null ? null : ResourceKey.create(Registries.LOOT_TABLE, id);
            lootTableSeed = tag.getLong("LootTableSeed");
        } else if (tag.contains("item")) {
            item = ItemStack.parseOptional(registries, tag.getCompound("item"));
        } else {
            item = ItemStack.EMPTY;
        }
        if (tag.contains("hit_direction")) hitDirection = Direction.values()[tag.getInt("hit_direction")];
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (lootTable != null) {
            tag.putString("LootTable", lootTable.location().toString());
            if (lootTableSeed != 0L) tag.putLong("LootTableSeed", lootTableSeed);
        } else if (!item.isEmpty()) {
            tag.put("item", item.save(registries));
        }
        if (hitDirection != null) tag.putInt("hit_direction", hitDirection.ordinal());
    }
}
