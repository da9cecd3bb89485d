// Stand-in for the host game's net.neoforged.neoforge.attachment.AttachmentHolder: the attachment map of a holder, with NBT save and load
// (extend it, or keep an AttachmentHolder.AsField and delegate to it).
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    /** Key of the attachment compound in a holder's saved NBT. */
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    private Map<AttachmentType<?>, Object> attachments;

    /** The holder passed to default factories and serializers. */
    protected IAttachmentHolder getExposedHolder() {
        return this;
    }

    private Map<AttachmentType<?>, Object> map() {
        if (attachments == null) attachments = new IdentityHashMap<>(4);
        return attachments;
    }

    @Override
    public boolean hasAttachments() {
        return attachments != null && !attachments.isEmpty();
    }

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments != null && attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        T value = (T) map().get(type);
        if (value == null) {
            value = type.defaultValueSupplier.apply(getExposedHolder());
            Objects.requireNonNull(value, "Default value of an attachment type must not be null");
            map().put(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getExistingDataOrNull(AttachmentType<T> type) {
        return attachments == null ? null : (T) attachments.get(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        Objects.requireNonNull(data);
        return (T) map().put(type, data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) {
        return attachments == null ? null : (T) attachments.remove(type);
    }

    /** Writes every serializable attachment under its registry id; null when there is nothing to save. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        if (attachments == null) return null;
        CompoundTag tag = null;
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            AttachmentType type = entry.getKey();
            if (type.serializer == null) continue;
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (id == null) continue;
            Tag written = ((IAttachmentSerializer) type.serializer).write(entry.getValue(), provider);
            if (written != null) {
                if (tag == null) tag = new CompoundTag();
                tag.put(id.toString(), written);
            }
        }
        return tag;
    }

    /** Reads the attachments {@link #serializeAttachments} wrote; unknown ids are skipped. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            AttachmentType type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            if (type == null || type.serializer == null) continue;
            Object value = ((IAttachmentSerializer) type.serializer).read(getExposedHolder(), tag.get(key), provider);
            if (value != null) map().put(type, value);
        }
    }

    /** For a holder that cannot extend AttachmentHolder: keep one of these and delegate to it. */
    public static class AsField extends AttachmentHolder {
        private final IAttachmentHolder exposedHolder;

        public AsField(IAttachmentHolder exposedHolder) {
            this.exposedHolder = exposedHolder;
        }

        @Override
        protected IAttachmentHolder getExposedHolder() {
            return exposedHolder;
        }

        public void deserializeInternal(HolderLookup.Provider provider, CompoundTag tag) {
            deserializeAttachments(provider, tag);
        }
    }
}
