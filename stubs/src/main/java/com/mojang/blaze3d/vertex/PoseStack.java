// Stand-in for the host game's com.mojang.blaze3d.vertex.PoseStack: only the members this project calls.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public static class Pose {}
}
