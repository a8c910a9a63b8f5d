// Stand-in for Forge: the client key binding registration event.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /**
     * Unlike Forge's event, every instance shares this static list.
     */
    private static final List<KeyMapping> KEYS = new ArrayList<>();
    public RegisterKeyMappingsEvent() {}
    public void register(KeyMapping key) { if (!KEYS.contains(key)) KEYS.add(key); }
    public static List<KeyMapping> registered() { return KEYS; }
}
