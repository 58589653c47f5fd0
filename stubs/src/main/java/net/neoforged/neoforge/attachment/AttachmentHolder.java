// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.neoforged.neoforge.attachment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Holds data attachments (getData/setData/hasData); entities extend it. */
public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    /** The live object; made from the type's default the first time. */
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.defaultValue.get());
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    /** Returns the previous value, or null. */
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        // Null is stored as given here; NeoForge's setData throws on null.
        return (T) attachments.put(type, data);
    }

    public <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return setData(type.get(), data);
    }

    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    public boolean hasData(Supplier<? extends AttachmentType<?>> type) {
        return hasData(type.get());
    }

    /** Host: on respawn after death, the new holder gets a codec copy of each copyOnDeath attachment. */
    public void copyOnDeathFrom(AttachmentHolder dead) {
        dead.attachments.forEach((type, value) -> {
            if (type.copyOnDeath && type.codec != null) attachments.put(type, roundTrip(type, value));
        });
    }

    /** Host: each registered, serializable attachment present, by type id, encoded to plain values. */
    public Map<String, Object> saveAttachments() {
        Map<String, Object> out = new LinkedHashMap<>();
        attachments.forEach((type, value) -> {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (id != null && type.codec != null) out.put(id.toString(), encode(type, value));
        });
        return out;
    }

    /** Host: sets each attachment found in saved; throws (setting nothing) if one fails to decode. */
    public void loadAttachments(Map<String, Object> saved) {
        Map<AttachmentType<?>, Object> loaded = new LinkedHashMap<>();
        for (AttachmentType<?> type : NeoForgeRegistries.ATTACHMENT_TYPES) {
            String id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString();
            if (type.codec == null || !saved.containsKey(id)) continue;
            // One bad entry aborts the whole load here; NeoForge logs it and skips only that
            // attachment.
            try {
                loaded.put(type, type.codec.parse(saved.get(id)));
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Attachment " + id + ": " + e.getMessage(), e);
            }
        }
        attachments.putAll(loaded);
    }

    @SuppressWarnings("unchecked")
    private static <T> Object encode(AttachmentType<T> type, Object value) {
        return type.codec.encodeStart((T) value);
    }

    private static <T> T roundTrip(AttachmentType<T> type, Object value) {
        return type.codec.parse(encode(type, value));
    }
}
