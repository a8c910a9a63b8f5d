// Stand-in for the Minecraft game host: InteractionHand (which hand acts).
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
