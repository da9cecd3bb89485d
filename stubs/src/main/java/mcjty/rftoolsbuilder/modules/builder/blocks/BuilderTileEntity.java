// Stand-in for the RFTools Builder mod's mcjty.rftoolsbuilder.modules.builder.blocks.BuilderTileEntity: the builder machine.
package mcjty.rftoolsbuilder.modules.builder.blocks;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.attachment.AttachmentType;

public class BuilderTileEntity extends BlockEntity {
    protected boolean machineEnabled;
    /** The block being scanned, or null. */
    private BlockPos scan;
    private final AttachmentHolder.AsField attachments = new AttachmentHolder.AsField(null);

    public BuilderTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isMachineEnabled() {
        return machineEnabled;
    }

    public void tickServer() {
    }

    /** The builder's attached data (NeoForge data attachments). */
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return attachments.getData(type);
    }
}
