// Stand-in for the host game's net.neoforged.neoforge.attachment.IAttachmentHolder: only the members this project calls.
package net.neoforged.neoforge.attachment;

public class IAttachmentHolder {
}
