// Stand-in for the host game's net.minecraft.network.chat.MutableComponent: only the members this project calls.
package net.minecraft.network.chat;

public class MutableComponent {
}
