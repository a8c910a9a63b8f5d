/*
 * Lets the player pick a name and six cycled options for a new Dragon Ball set, then sends them
 * all in one packet. Init builds the name box and one button per option. Each button comes from
 * cycle, which gets a getter and a setter lambda over one of the screen's fields, so a click
 * changes the field and relabels the button together. Create reads the current fields, sends them
 * to the server, which checks them, and then closes the screen.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.network.DragonBallCreationPacket;
import com.example.villagerreplacer.network.NetworkHandler;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lets a Namekian choose a new Dragon Ball set. Every choice but the name is a button that cycles
 * through its options; Create sends the choice to the server, which checks and applies it.
 */
public class DragonBallCreationScreen extends Screen {
    private static final List<Integer> COUNTS = IntStream.rangeClosed(1, 7).boxed().toList();
    private static final List<Integer> SCALES = IntStream.rangeClosed(1, 12).boxed().toList();

    private EditBox name;
    /**
     * Count starts at 7, the last of COUNTS, so its first click wraps it to 1. Scale starts at 1,
     * and each other option starts at the first entry of its list.
     */
    private int count = 7;
    private int scale = 1;
    private String dragon = DragonBallCreationPacket.DRAGON_TYPES.get(0);
    private String ballType = DragonBallCreationPacket.BALL_TYPES.get(0);
    private String drain = DragonBallCreationPacket.DRAIN_EFFECTS.get(0);
    private String effect = DragonBallCreationPacket.EFFECTS.get(0);

    public DragonBallCreationScreen() {
        super(Component.m_237113_("Create Dragon Balls"));
    }

    @Override
    protected void m_7856_() {
        // This places a 200-wide column centered on the screen, since its left edge sits 100 left
        // of the middle.
        int left = f_96543_ / 2 - 100;
        // Init runs again when the screen is resized, so the typed name is carried over.
        String typed = name == null ? DragonBallCreationPacket.DEFAULT_NAME : name.m_94155_();
        name = m_142416_(new EditBox(f_96547_, left, 20, 200, 20, Component.m_237113_("Set Name")));
        name.m_94199_(32);
        name.m_94144_(typed);
        // The option buttons sit 24 apart, from y 44 down to y 164, and Create sits below them at
        // y 196.
        cycle(44, "Count", COUNTS, () -> count, value -> count = value);
        cycle(68, "Scale", SCALES, () -> scale, value -> scale = value);
        cycle(92, "Dragon", DragonBallCreationPacket.DRAGON_TYPES, () -> dragon, value -> dragon = value);
        cycle(116, "Ball Type", DragonBallCreationPacket.BALL_TYPES, () -> ballType, value -> ballType = value);
        cycle(140, "Drain", DragonBallCreationPacket.DRAIN_EFFECTS, () -> drain, value -> drain = value);
        cycle(164, "Effect", DragonBallCreationPacket.EFFECTS, () -> effect, value -> effect = value);
        m_142416_(Button.m_253074_(Component.m_237113_("Create"), button -> create())
                .m_252987_(left, 196, 200, 20).m_253136_());
    }

    private <T> void cycle(int y, String label, List<T> options, Supplier<T> current, Consumer<T> select) {
        m_142416_(Button.m_253074_(Component.m_237113_(label + ": " + current.get()), button -> {
            // Wraps from the last option back to the first.
            T next = options.get((options.indexOf(current.get()) + 1) % options.size());
            select.accept(next);
            button.m_93666_(Component.m_237113_(label + ": " + next));
        }).m_252987_(f_96543_ / 2 - 100, y, 200, 20).m_253136_());
    }

    private void create() {
        // The name is trimmed before it is sent. Every other value is the field as last cycled.
        NetworkHandler.CHANNEL.sendToServer(new DragonBallCreationPacket(name.m_94155_().trim(), count, scale,
                dragon, ballType, drain, effect));
        m_7379_();
    }
}
