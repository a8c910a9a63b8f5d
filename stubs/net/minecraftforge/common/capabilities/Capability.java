// Stand-in for Forge: key of a capability attached to game objects.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
    private final String name;
    public Capability(String name) { this.name = name; }
    @Override public String toString() { return "Capability[" + name + "]"; }
}
