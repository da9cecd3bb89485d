// Stand-in for the host game's net.minecraft.client.renderer.MultiBufferSource: only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** Hands out one consumer that drops every vertex. */
    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer DISCARD = new VertexConsumer() {
            @Override public VertexConsumer addVertex(float x, float y, float z) { return this; }
            @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
            @Override public VertexConsumer setUv(float u, float v) { return this; }
            @Override public VertexConsumer setUv1(int u, int v) { return this; }
            @Override public VertexConsumer setUv2(int u, int v) { return this; }
            @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };

        public BufferSource() {}

        @Override
        public VertexConsumer getBuffer(RenderType renderType) { return DISCARD; }

        /**
         * Both endBatch overloads do nothing here, while the game's draws the vertices buffered
         * for every render type, or for the one type given, and then resets those buffers.
         */
        public void endBatch() {}

        public void endBatch(RenderType renderType) {}
    }
}
