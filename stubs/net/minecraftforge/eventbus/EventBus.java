// Stand-in for Forge: the event bus implementation (reflective @SubscribeEvent dispatch by parameter type).
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraftforge.eventbus.api.*;

public class EventBus implements IEventBus {
    private record Handler(Class<?> type, EventPriority priority, boolean receiveCanceled, Object target, Method method) {}
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());

    @Override
    public synchronized void register(Object target) {
        if (!registered.add(target)) return;
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        Method[] methods = type.getDeclaredMethods();
        // Name order fixes same-priority order within one target; Forge makes no such promise.
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method m : methods) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            if (s == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + m);
            m.setAccessible(true);
            handlers.add(new Handler(m.getParameterTypes()[0], s.priority(), s.receiveCanceled(), statics ? null : target, m));
        }
    }

    @Override
    public boolean post(Event event) {
        List<Handler> chosen = new ArrayList<>();
        for (Handler h : handlers) if (h.type().isInstance(event)) chosen.add(h);
        chosen.sort(Comparator.comparing(Handler::priority));
        for (Handler h : chosen) {
            if (event.isCanceled() && !h.receiveCanceled()) continue;
            try {
                h.method().invoke(h.target(), event);
            } catch (InvocationTargetException e) {
                Throwable c = e.getCause();
                if (c instanceof RuntimeException r) throw r;
                if (c instanceof Error err) throw err;
                throw new RuntimeException(c);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCanceled();
    }
}
