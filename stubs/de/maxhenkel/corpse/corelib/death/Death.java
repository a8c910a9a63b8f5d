// Stand-in for the Corpse mod: the record of one death (who, when, where), made with its Builder.
package de.maxhenkel.corpse.corelib.death;

import java.util.UUID;

public class Death {
    private final UUID id, playerUUID;
    private final String playerName, dimension;
    private final long timestamp;
    private final double posX, posY, posZ;
    private final byte model;

    private Death(Builder b) {
        id = b.id; playerUUID = b.playerUUID; playerName = b.playerName; dimension = b.dimension;
        timestamp = b.timestamp; posX = b.posX; posY = b.posY; posZ = b.posZ; model = b.model;
    }

    public static class Builder {
        private final UUID id, playerUUID;
        private String playerName = "", dimension = "minecraft:overworld";
        private long timestamp;
        private double posX, posY, posZ;
        private byte model;

        public Builder(UUID id, UUID playerUUID) { this.id = id; this.playerUUID = playerUUID; }

        public Builder playerName(String name) { playerName = name; return this; }
        public Builder timestamp(long time) { timestamp = time; return this; }
        public Builder posX(double x) { posX = x; return this; }
        public Builder posY(double y) { posY = y; return this; }
        public Builder posZ(double z) { posZ = z; return this; }
        public Builder dimension(String dim) { dimension = dim; return this; }
        public Builder model(byte m) { model = m; return this; }
        public Death build() { return new Death(this); }
    }
}
