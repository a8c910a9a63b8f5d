// Stand-in for DragonMineZ: a wish that names the server commands it runs when granted.
package com.dragonminez.common.wish.wishes;

import com.dragonminez.common.wish.Wish;

public class CommandWish extends Wish {
    private final String description;
    private final String[] commands;

    public CommandWish(String name, String description, String[] commands) {
        super(name);
        this.description = description;
        this.commands = commands.clone();
    }
}
