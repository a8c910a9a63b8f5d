// Stand-in for the Minecraft game host: an entity renderer that draws nothing but records each draw.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    public record Drawn(Entity entity, ResourceLocation texture, float yaw, float partialTick, int packedLight) {}
    private final List<Drawn> drawn = new ArrayList<>();

    protected EntityRenderer(EntityRendererProvider.Context context) {}
    public abstract ResourceLocation m_5478_(T entity);
    /**
     * Only records a Drawn entry per call and draws nothing; the real renderer writes to the
     * buffers.
     */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        drawn.add(new Drawn(entity, m_5478_(entity), yaw, partialTick, packedLight));
    }
    public List<Drawn> drawn() { return drawn; }
}
