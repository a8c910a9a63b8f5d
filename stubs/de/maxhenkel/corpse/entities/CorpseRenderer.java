// Stand-in for the Corpse mod: its own corpse renderer (draws nothing in the stand-in client).
package de.maxhenkel.corpse.entities;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class CorpseRenderer extends EntityRenderer<CorpseEntity> {
    public CorpseRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(CorpseEntity entity) {
        return null;
    }
}
