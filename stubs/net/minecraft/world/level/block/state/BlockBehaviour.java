// Stand-in for the Minecraft game host: BlockBehaviour (block base) and its Properties.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public static class Properties {
        boolean air, replaceable, solid = true, transparent, liquid;

        public static Properties m_284310_() { return new Properties(); }
        public Properties air() { air = true; replaceable = true; solid = false; transparent = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties notSolid() { solid = false; transparent = true; return this; }
        public Properties transparent() { transparent = true; return this; }
        public Properties liquid() { liquid = true; replaceable = true; solid = false; transparent = true; return this; }
    }
}
