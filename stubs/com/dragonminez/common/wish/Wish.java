// Stand-in for DragonMineZ: a wish a dragon can grant.
package com.dragonminez.common.wish;

public abstract class Wish {
    private final String name;

    protected Wish(String name) { this.name = name; }

    public String getName() { return name; }
}
