// Stand-in for the host game's net.neoforged.neoforge.attachment.IAttachmentSerializer: only the members this project calls.
package net.neoforged.neoforge.attachment;

public class IAttachmentSerializer<T0, T1> {
}
