// Stand-in for the host game's net.neoforged.neoforge.attachment.IAttachmentSerializer: reads and writes one attachment as NBT.
package net.neoforged.neoforge.attachment;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

public interface IAttachmentSerializer<S extends Tag, T> {
    T read(IAttachmentHolder holder, S tag, HolderLookup.Provider provider);

    /** Returns null to skip saving this value. */
    S write(T attachment, HolderLookup.Provider provider);
}
