// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * The client's main buffers. Nothing is drawn here: each RenderType's vertices are counted, and
     * endBatch moves the pending counts into the drawn totals.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Integer> pending = new LinkedHashMap<>();
        private final Map<RenderType, Integer> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new VertexConsumer() {
                public VertexConsumer addVertex(float x, float y, float z) {
                    pending.merge(type, 1, Integer::sum);
                    return this;
                }
                public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
                public VertexConsumer setUv(float u, float v) { return this; }
                public VertexConsumer setOverlay(int overlay) { return this; }
                public VertexConsumer setLight(int packedLight) { return this; }
                public VertexConsumer setNormal(float x, float y, float z) { return this; }
            };
        }

        public void endBatch() {
            pending.forEach((type, count) -> drawn.merge(type, count, Integer::sum));
            pending.clear();
        }

        /** Vertices drawn per RenderType since the host last cleared this map. */
        public Map<RenderType, Integer> drawn() {
            return drawn;
        }
    }
}
