// Stand-in for the host game's com.mojang.blaze3d.vertex.VertexConsumer: only the members this project calls.
package com.mojang.blaze3d.vertex;

public class VertexConsumer {
}
