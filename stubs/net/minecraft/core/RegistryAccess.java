// Stand-in for the Minecraft game host: access to registries (an opaque marker here).
package net.minecraft.core;

public class RegistryAccess {}
