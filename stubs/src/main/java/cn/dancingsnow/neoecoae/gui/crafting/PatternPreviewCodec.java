// Stand-in for the host game's cn.dancingsnow.neoecoae.gui.crafting.PatternPreviewCodec: only the members this project calls.
package cn.dancingsnow.neoecoae.gui.crafting;

public class PatternPreviewCodec {
}
