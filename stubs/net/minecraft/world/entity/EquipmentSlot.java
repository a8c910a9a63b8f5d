// Stand-in for the Minecraft game host: EquipmentSlot (order matters: callers pair slots by index).
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
