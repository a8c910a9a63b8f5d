// Stand-in for Forge: an event bus (register handlers, post events).
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    void register(Object target);
    boolean post(Event event);
}
