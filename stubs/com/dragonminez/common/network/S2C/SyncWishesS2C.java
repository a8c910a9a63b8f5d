// Stand-in for DragonMineZ: packet carrying the server's wish lists to a client.
package com.dragonminez.common.network.S2C;

import com.dragonminez.common.wish.Wish;

import java.util.List;
import java.util.Map;

public record SyncWishesS2C(Map<String, List<Wish>> wishes) {
}
