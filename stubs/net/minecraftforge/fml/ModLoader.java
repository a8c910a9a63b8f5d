// Stand-in for Forge: the stand-in mod loader (finds @Mod classes, builds mod buses, registers subscribers, fills registries).
package net.minecraftforge.fml;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

public class ModLoader {
    private static boolean loaded;
    private static volatile boolean client;

    public static boolean isClient() { return client; }

    public static synchronized void load(boolean client, String... extraModIds) {
        if (loaded) return;
        loaded = true;
        ModLoader.client = client;
        ClassLoader cl = ModLoader.class.getClassLoader();
        try {
            for (String n : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items", "net.minecraft.world.entity.EntityType"))
                Class.forName(n, true, cl);
            for (String id : extraModIds) ModList.get().add(id);
            List<Class<?>> classes = scan(cl);
            // Mods are built in alphabetical mod-id order from this TreeMap, not in Forge's
            // dependency order.
            TreeMap<String, Class<?>> mods = new TreeMap<>();
            for (Class<?> c : classes) {
                Mod m = c.getAnnotation(Mod.class);
                if (m != null) mods.put(m.value(), c);
            }
            mods.keySet().forEach(ModList.get()::add);
            Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
            List<IEventBus> buses = new ArrayList<>();
            for (Map.Entry<String, Class<?>> mod : mods.entrySet()) {
                IEventBus bus = new EventBus();
                buses.add(bus);
                FMLJavaModLoadingContext.setModEventBus(bus);
                try {
                    mod.getValue().getDeclaredConstructor().newInstance();
                } finally {
                    FMLJavaModLoadingContext.setModEventBus(null);
                }
                for (Class<?> c : classes) {
                    Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
                    // A subscriber left at the default empty modid matches no mod here, while
                    // Forge takes the id from the owning mod.
                    if (s == null || !s.modid().equals(mod.getKey()) || !Arrays.asList(s.value()).contains(dist)) continue;
                    (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? bus : MinecraftForge.EVENT_BUS).register(c);
                }
            }
            // Only these six registries are filled, so entries deferred to VILLAGER_PROFESSIONS or
            // any other registry stay empty and their get() throws, whereas Forge fills every
            // registry.
            for (IForgeRegistry<?> r : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.MOB_EFFECTS,
                    ForgeRegistries.SOUND_EVENTS, ForgeRegistries.ENTITY_TYPES, ForgeRegistries.BLOCK_ENTITY_TYPES))
                DeferredRegister.fill(r);
            // Only these two mod-bus events are posted; setup events such as FMLCommonSetupEvent
            // and FMLClientSetupEvent never fire here, unlike Forge.
            if (client) for (IEventBus bus : buses) {
                bus.post(new EntityRenderersEvent.RegisterRenderers());
                bus.post(new RegisterKeyMappingsEvent());
            }
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error r) throw r;
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<Class<?>> scan(ClassLoader cl) throws IOException, URISyntaxException {
        Set<Path> roots = new LinkedHashSet<>();
        for (String e : System.getProperty("java.class.path", "").split(File.pathSeparator))
            if (!e.isEmpty() && Files.isDirectory(Path.of(e))) roots.add(Path.of(e).toAbsolutePath().normalize());
        for (URL u : Collections.list(cl.getResources("")))
            if ("file".equals(u.getProtocol())) roots.add(Path.of(u.toURI()).toAbsolutePath().normalize());
        Set<String> names = new TreeSet<>();
        for (Path root : roots) {
            try (Stream<Path> files = Files.walk(root)) {
                files.map(p -> root.relativize(p).toString()).filter(n -> n.endsWith(".class") && !n.endsWith("-info.class"))
                        .forEach(n -> names.add(n.substring(0, n.length() - 6).replace(File.separatorChar, '.')));
            }
        }
        List<Class<?>> out = new ArrayList<>();
        for (String n : names) {
            try {
                out.add(Class.forName(n, false, cl));
            } catch (ClassNotFoundException | LinkageError e) {
                // not loadable from here: not a candidate
            }
        }
        return out;
    }
}
