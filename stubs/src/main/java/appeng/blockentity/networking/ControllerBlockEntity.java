// Stand-in for the AE2 mod's appeng.blockentity.networking.ControllerBlockEntity (block "ae2:controller"): one
// block that is a whole active ME network, whose storage keeps amounts per key in memory up to a capacity.
package appeng.blockentity.networking;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class ControllerBlockEntity extends BlockEntity implements IInWorldGridNodeHost {
    public static final Block BLOCK = Registry.register(BuiltInRegistries.BLOCK, "ae2:controller", new ControllerBlock());
    public static final BlockEntityType<ControllerBlockEntity> TYPE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            "ae2:controller", BlockEntityType.Builder.of(ControllerBlockEntity::new, BLOCK).build(null));

    /** What the network holds; the storage takes no more than capacity in total. */
    public final KeyCounter stored = new KeyCounter();
    public long capacity = Long.MAX_VALUE;
    private final MEStorage storage = new MEStorage() {
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            long total = 0;
            for (AEKey key : stored.keySet()) total += stored.get(key);
            // One cap over the total of every key, whereas AE2's limits come from its storage
            // cells; with capacity 100 and 70 stored, inserting 50 takes 30.
            long inserted = Math.max(0, Math.min(amount, capacity - total));
            if (mode == Actionable.MODULATE && inserted > 0) stored.add(what, inserted);
            return inserted;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long extracted = Math.min(amount, stored.get(what));
            if (mode == Actionable.MODULATE && extracted > 0) stored.remove(what, extracted);
            return extracted;
        }

        @Override
        public Component getDescription() {
            return Component.literal("ME network");
        }
    };
    private final IGrid grid = () -> new IStorageService() {
        @Override
        public MEStorage getInventory() {
            return storage;
        }

        @Override
        public KeyCounter getCachedInventory() {
            return stored;
        }
    };
    private final IGridNode node = new IGridNode() {
        @Override
        public IGrid getGrid() {
            return grid;
        }

        @Override
        public boolean isActive() {
            // Active whenever not removed; AE2's grid nodes also need power and a booted network
            // to be active.
            return !isRemoved();
        }
    };

    public ControllerBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    @Override
    public IGridNode getGridNode(Direction dir) {
        return node;
    }

    public static final class ControllerBlock extends Block implements EntityBlock {
        ControllerBlock() {
            super(BlockBehaviour.Properties.of().strength(6.0F));
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new ControllerBlockEntity(pos, state);
        }
    }
}
