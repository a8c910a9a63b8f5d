// Stand-in for the Minecraft game host: Commands (the Brigadier dispatcher plus the vanilla "place template" command).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public CommandDispatcher<CommandSourceStack> dispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs the command text (leading '/' optional); on a syntax error tells the source's player and returns 0. */
    public int m_230957_(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(e.getMessage());
            return 0;
        }
    }

    /** Host: `place template <id> <x> <y> <z>` builds a small 5x5 hut with its corner there and returns 1. */
    public void registerVanilla() {
        ArgumentType<ResourceLocation> id = reader -> {
            String rest = reader.getRemaining(), text = rest.indexOf(' ') < 0 ? rest : rest.substring(0, rest.indexOf(' '));
            ResourceLocation rl = text.isEmpty() ? null : ResourceLocation.m_135820_(text);
            if (rl == null) throw new CommandSyntaxException("Invalid template id: " + text);
            reader.setCursor(reader.getCursor() + text.length());
            return rl;
        };
        // Position here is three required plain integers; the real command takes one optional
        // block position that also accepts relative coordinates.
        dispatcher.register(m_82127_("place").requires(s -> s.m_6761_(2)).then(m_82127_("template")
                .then(m_82129_("template", id).then(m_82129_("x", IntegerArgumentType.integer(-30_000_000, 30_000_000))
                        .then(m_82129_("y", IntegerArgumentType.integer(-64, 319)).then(m_82129_("z", IntegerArgumentType.integer(-30_000_000, 30_000_000))
                                .executes(Commands::placeHut)))))));
    }

    /**
     * The template id is never read, so every id gives the same hut; the real command loads the
     * named structure template and fails when none is found.
     */
    private static int placeHut(CommandContext<CommandSourceStack> c) {
        ServerLevel level = c.getSource().level();
        int x0 = IntegerArgumentType.getInteger(c, "x"), y0 = IntegerArgumentType.getInteger(c, "y"), z0 = IntegerArgumentType.getInteger(c, "z");
        for (int dx = 0; dx < 5; dx++) for (int dz = 0; dz < 5; dz++) {
            boolean edgeX = dx == 0 || dx == 4, edgeZ = dz == 0 || dz == 4;
            level.m_46597_(new BlockPos(x0 + dx, y0 - 1, z0 + dz), Blocks.COBBLESTONE.m_49966_());
            for (int dy = 0; dy <= 3; dy++) {
                boolean door = dx == 2 && dz == 0 && dy <= 1;
                Block b = dy == 3 ? Blocks.OAK_PLANKS : edgeX && edgeZ ? Blocks.OAK_LOG : (edgeX || edgeZ) && !door ? Blocks.OAK_PLANKS : Blocks.f_50016_;
                level.m_46597_(new BlockPos(x0 + dx, y0 + dy, z0 + dz), b.m_49966_());
            }
        }
        return 1;
    }
}
