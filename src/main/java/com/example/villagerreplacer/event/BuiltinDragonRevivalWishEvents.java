/*
 * Adds two command wishes, a revival wish and a form-choice wish, to the front of the shenron and
 * porunga wish lists in DragonWishRegistry, then sends the result to clients. Both event handlers
 * call install, which rebuilds the server wish map from what is registered at that moment and
 * stores an immutable map back. Running install again is harmless because append first strips
 * earlier copies of these wishes by name.
 */
package com.example.villagerreplacer.event;

import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.SyncWishesS2C;
import com.dragonminez.common.wish.DragonWishRegistry;
import com.dragonminez.common.wish.Wish;
import com.dragonminez.common.wish.wishes.CommandWish;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer")
public final class BuiltinDragonRevivalWishEvents {
    private static final String WISH_NAME = "Revive One or Everyone";
    private static final String WISH_DESCRIPTION = "Type one name to revive that living soul, or Everyone to return every living NPC and player from Heaven or Otherworld.";
    private static final String FORM_WISH_NAME = "Choose a Form";

    /**
     * LOWEST priority lets handlers with higher priority on the same event run first, so these
     * wishes are added on top of whatever they registered.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void afterServerStarted(ServerStartedEvent event) {
        install();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void afterDatapackSync(OnDatapackSyncEvent event) {
        Map<String, List<Wish>> wishes = install();
        // A sync that carries one player updates only that player; otherwise every player in the
        // server's list receives the new map.
        if (event.getPlayer() != null) {
            NetworkHandler.sendToPlayer(new SyncWishesS2C(wishes), event.getPlayer());
            return;
        }
        for (ServerPlayer player : event.getPlayerList().m_11314_())
            NetworkHandler.sendToPlayer(new SyncWishesS2C(wishes), player);
    }

    private static Map<String, List<Wish>> install() {
        Map<String, List<Wish>> current = DragonWishRegistry.getServerWishes();
        // A null registry map is treated as empty, so both dragons still get their entries.
        Map<String, List<Wish>> updated = new LinkedHashMap<>(current == null ? Map.of() : current);
        append(updated, "shenron");
        append(updated, "porunga");
        Map<String, List<Wish>> immutable = Map.copyOf(updated);
        DragonWishRegistry.setServerWishes(immutable);
        return immutable;
    }

    private static void append(Map<String, List<Wish>> wishes, String dragon) {
        List<Wish> list = new ArrayList<>(wishes.getOrDefault(dragon, List.of()));
        // Case-insensitive name matching removes copies from an earlier install and any wish named
        // Unlock Form, so each dragon holds one copy of each new wish, at indexes 0 and 1.
        // Example: [Unlock Form, X] becomes [Revive One or Everyone, Choose a Form, X].
        list.removeIf(wish -> WISH_NAME.equalsIgnoreCase(wish.getName())
                || FORM_WISH_NAME.equalsIgnoreCase(wish.getName())
                || "Unlock Form".equalsIgnoreCase(wish.getName()));
        list.add(0, new CommandWish(WISH_NAME, WISH_DESCRIPTION, new String[]{"dmzwish beginrevive %player%"}));
        list.add(1, new CommandWish(FORM_WISH_NAME, "Choose and unlock one form available to your current race.", new String[]{"dmzwish beginform %player% 1"}));
        wishes.put(dragon, List.copyOf(list));
    }

    private BuiltinDragonRevivalWishEvents() {
    }
}
