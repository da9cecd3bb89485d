// Stand-in for the host game's net.minecraft.network.chat.ComponentUtils.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

/**
 * Only two of the game's helpers are here; the game's class has more, such as formatList.
 */
public class ComponentUtils {
    public static Component fromMessage(Message message) {
        return message instanceof Component component ? component : Component.literal(message.getString());
    }

    public static MutableComponent wrapInSquareBrackets(Component component) { return Component.translatable("chat.square_brackets", component); }
}
