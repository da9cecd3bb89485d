// Stand-in for the RFTools Builder mod's mcjty.rftoolsbuilder.modules.builder.BuilderModule: the builder's registrations.
package mcjty.rftoolsbuilder.modules.builder;

import java.util.function.Supplier;
import mcjty.rftoolsbuilder.modules.builder.blocks.BuilderData;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class BuilderModule {
    private static final AttachmentType<BuilderData> BUILDER_DATA_TYPE = AttachmentType.builder(() -> new BuilderData(null)).build();
    public static final Supplier<AttachmentType<BuilderData>> BUILDER_DATA = () -> BUILDER_DATA_TYPE;

    private BuilderModule() {
    }
}
