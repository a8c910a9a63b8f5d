// Stand-in for Forge: runs code only on one physical side.
package net.minecraftforge.fml;

import java.util.function.Supplier;
import net.minecraftforge.api.distmarker.Dist;

public class DistExecutor {
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == (ModLoader.isClient() ? Dist.CLIENT : Dist.DEDICATED_SERVER)) toRun.get().run();
    }
}
