// Stand-in for the host game's com.mojang.blaze3d.platform.NativeImage: only the members this project calls.
package com.mojang.blaze3d.platform;

public class NativeImage {
}
