// Stand-in for DragonMineZ: the server's wish lists, keyed by dragon name.
package com.dragonminez.common.wish;

import java.util.List;
import java.util.Map;

public final class DragonWishRegistry {
    private static volatile Map<String, List<Wish>> serverWishes = Map.of();

    private DragonWishRegistry() {
    }

    public static Map<String, List<Wish>> getServerWishes() { return serverWishes; }

    public static void setServerWishes(Map<String, List<Wish>> wishes) { serverWishes = wishes; }
}
