// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.neoforged.neoforge.attachment;

/** Holds data attachments (getData/setData/hasData); entities extend it. */
public abstract class AttachmentHolder {
}
