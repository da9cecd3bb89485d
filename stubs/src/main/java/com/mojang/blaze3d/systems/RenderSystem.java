// Stand-in for the host game's com.mojang.blaze3d.systems.RenderSystem: only the members this project calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
