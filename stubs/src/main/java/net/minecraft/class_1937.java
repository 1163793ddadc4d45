// Stand-in for the game's World (net.minecraft, real one in the game): a flat world holding an entity list.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1922 {
    private static final class_5321<class_2378<class_1937>> WORLD_KEYS = class_5321.method_29180(class_2960.method_60655("minecraft", "dimension"));
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(WORLD_KEYS, class_2960.method_60655("minecraft", "overworld")); // OVERWORLD
    // flat world: blocks below this height are solid, the rest is air
    private static final int SURFACE_Y = 64;

    public final boolean field_9236; // isClient
    final Map<Integer, class_1297> entities = new LinkedHashMap<>();

    protected class_1937(boolean isClient) {
        this.field_9236 = isClient;
    }

    public List<class_1297> entities() { return new ArrayList<>(entities.values()); }

    // getServer (null on the client)
    public MinecraftServer method_8503() { return null; }

    // getEntityById
    public class_1297 method_8469(int id) { return entities.get(id); }

    // spawnEntity: refused for a removed entity, another world's entity, or an id or UUID already present
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entity.method_37908() != this || entities.containsKey(entity.method_5628())) return false;
        for (class_1297 other : entities.values()) {
            if (other.method_5667().equals(entity.method_5667())) return false;
        }
        entities.put(entity.method_5628(), entity);
        return true;
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity.method_5628(), entity);
    }

    // getEntitiesByClass
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (type.isInstance(entity) && !entity.method_31481() && entity.method_5829().method_994(box)) {
                T t = type.cast(entity);
                if (predicate.test(t)) found.add(t);
            }
        }
        return found;
    }

    // playSound: every player in hearing range but the excluded one hears it (16 blocks, more when louder)
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        double range = volume > 1f ? 16.0 * volume : 16.0;
        for (class_1297 entity : entities()) {
            if (!(entity instanceof class_1657 player) || player == except) continue;
            double dx = player.method_23317() - (pos.method_10263() + 0.5);
            double dy = player.method_23318() - (pos.method_10264() + 0.5);
            double dz = player.method_23321() - (pos.method_10260() + 0.5);
            if (dx * dx + dy * dy + dz * dz <= range * range) player.method_17356(sound, category, volume, pitch);
        }
    }

    // getRegistryKey: the one world is the overworld
    public class_5321<class_1937> method_27983() { return field_25179; }

    // getTopY: the first air block above the surface
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) { return SURFACE_Y; }

    // getBlockState
    @Override
    public class_2680 method_8320(class_2338 pos) {
        return pos.method_10264() < SURFACE_Y ? class_2680.SOLID : class_2680.AIR;
    }
}
