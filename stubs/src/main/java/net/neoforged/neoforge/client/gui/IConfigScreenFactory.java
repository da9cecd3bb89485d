// Stand-in for the host game's net.neoforged.neoforge.client.gui.IConfigScreenFactory: only the members this project calls.
package net.neoforged.neoforge.client.gui;

public class IConfigScreenFactory {
}
