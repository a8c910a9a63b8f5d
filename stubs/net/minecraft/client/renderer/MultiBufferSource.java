// Stand-in for the Minecraft game host: the render buffers (nothing is drawn).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
