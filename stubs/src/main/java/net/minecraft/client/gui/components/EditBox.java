// Stand-in for the host game's net.minecraft.client.gui.components.EditBox: only the members this project calls.
package net.minecraft.client.gui.components;

public class EditBox {
}
