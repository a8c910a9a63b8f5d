// Stand-in for the Minecraft game host: LocalPlayer (the client's view of its ServerPlayer on the integrated server).
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class LocalPlayer extends Player {
    private final ServerPlayer server;

    public LocalPlayer(ServerPlayer server) {
        super(server.m_9236_(), server.m_36316_());
        this.server = server;
    }

    @Override
    public Level m_9236_() {
        Minecraft mc = Minecraft.m_91087_();
        return mc != null && mc.f_91074_ == this && mc.f_91073_ != null ? mc.f_91073_ : server.m_9236_();
    }

    /**
     * These calls all forward to the wrapped server player, so values and effects are shared with
     * it; the real client player keeps its own copy, updated from server packets.
     */
    @Override public int m_19879_() { return server.m_19879_(); }
    @Override public UUID m_20148_() { return server.m_20148_(); }
    @Override public CompoundTag getPersistentData() { return server.getPersistentData(); }
    @Override public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) { return server.getCapability(cap, side); }
    @Override public boolean m_7292_(MobEffectInstance effect) { return server.m_7292_(effect); }
    @Override public boolean m_21023_(MobEffect effect) { return server.m_21023_(effect); }
    @Override public boolean m_21219_() { return server.m_21219_(); }
    @Override public boolean m_20310_(int level) { return server.m_20310_(level); }
    @Override public double m_20185_() { return server.m_20185_(); }
    @Override public double m_20186_() { return server.m_20186_(); }
    @Override public double m_20189_() { return server.m_20189_(); }
    @Override public float m_146908_() { return server.m_146908_(); }
    @Override public float m_146909_() { return server.m_146909_(); }
    @Override public float m_21223_() { return server.m_21223_(); }
    @Override public Inventory m_150109_() { return server.m_150109_(); }
    @Override public boolean m_6144_() { return server.m_6144_(); }
    @Override public boolean m_7500_() { return server.m_7500_(); }
    @Override public void m_5661_(Component msg, boolean actionBar) { server.m_5661_(msg, actionBar); }
    @Override public void m_213846_(Component msg) { server.m_213846_(msg); }
}
