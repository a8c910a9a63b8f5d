/*
 * Checks the Omnidimensional Dragon Radar. Using it scans the current dimension for player Dragon
 * Ball blocks, reports the count and nearest distance in chat, and stores the positions on the
 * client, where ClientPacketHandlers.radarSignals reads them. While the radar stays selected,
 * ticks rescan without adding chat lines; after another slot is selected, the stored list stops
 * updating.
 */
package com.example.villagerreplacer;

import static com.example.villagerreplacer.TestHost.lastLine;
import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.network.ClientPacketHandlers;
import com.example.villagerreplacer.registry.ModBlocks;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class RadarTest {
    @Test
    void useScansAndHeldRadarRescansSilently() {
        try (TestHost host = new TestHost("Alice")) {
            ServerPlayer p = host.player(0);
            p.m_150109_().f_35974_.set(0, new ItemStack(ModBlocks.OMNIDIMENSIONAL_DRAGON_RADAR.get()));
            // A scan with no balls placed gives the no-signals message and an empty client list.
            p.useItem(InteractionHand.MAIN_HAND);
            assertEquals("No Dragon Ball signals detected in this dimension.", lastLine(p));
            assertEquals(List.of(), signals());
            BlockPos near = new BlockPos(3, 64, 4), far = new BlockPos(150, 64, -40);
            for (BlockPos pos : List.of(near, far)) host.overworld.m_46597_(pos, ModBlocks.PLAYER_DRAGON_BALLS.get(2).get().m_49966_());
            p.useItem(InteractionHand.MAIN_HAND);
            // A nearest distance of 5 fits the near ball lying 3 and 4 away on the two flat axes,
            // a 3-4-5 triangle.
            assertEquals("2 signal(s) detected. Nearest: 5 blocks away.", lastLine(p));
            assertEquals(Set.of(near, far), Set.copyOf(signals()));
            // The line count is kept so the check below can show that tick rescans add no chat.
            int lines = p.receivedLines().size();
            host.overworld.m_7471_(near, false);
            host.tick(10);
            assertEquals(List.of(far), signals());
            assertEquals(lines, p.receivedLines().size());
            // With the selection moved off slot 0 the radar is no longer held, so removing far
            // goes unseen and the list still holds it.
            p.m_150109_().selected = 1;
            host.overworld.m_7471_(far, false);
            host.tick(10);
            assertEquals(List.of(far), signals());
        }
    }

    static List<BlockPos> signals() {
        // Signals are stored per dimension id, so only overworld positions come back.
        return ClientPacketHandlers.radarSignals("minecraft:overworld");
    }
}
