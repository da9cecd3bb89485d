// Stand-in for the host game's net.minecraft.ChatFormatting: only the members this project calls.
package net.minecraft;

public class ChatFormatting {
}
