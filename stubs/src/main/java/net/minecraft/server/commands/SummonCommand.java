// Stand-in for the host game's net.minecraft.server.commands.SummonCommand: only the members this project calls.
package net.minecraft.server.commands;

public class SummonCommand {
}
