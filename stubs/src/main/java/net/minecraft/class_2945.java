// Stand-in for the game's DataTracker (net.minecraft, real one in the game): an entity's synced values, copied to its client copy.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2945 {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final class_1297 entity;
    private final Map<Integer, Object> values;

    private class_2945(class_1297 entity, Map<Integer, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    // registerData: ids go on from the ones the superclasses registered, as in the game
    public static <T> class_2940<T> method_12791(Class<? extends class_1297> entityClass, class_2941<T> handler) {
        int id = nextId(entityClass);
        NEXT_ID.put(entityClass, id + 1);
        return new class_2940<>(id, handler);
    }

    private static int nextId(Class<?> c) {
        if (c == class_1297.class || c == Object.class) return NEXT_ID.getOrDefault(c, 0);
        Integer next = NEXT_ID.get(c);
        return next != null ? next : nextId(c.getSuperclass());
    }

    // get
    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) {
        if (!values.containsKey(data.id)) throw new IllegalArgumentException("Unknown " + data + " for " + entity.getClass().getSimpleName());
        return (T) values.get(data.id);
    }

    // set
    public <T> void method_12778(class_2940<T> data, T value) {
        method_12789(data);
        values.put(data.id, value);
    }

    // the client copy takes every value of the server entity
    void copyFrom(class_2945 other) {
        values.putAll(other.values);
    }

    // DataTracker.Builder
    public static class class_9222 {
        private final class_1297 entity;
        private final Map<Integer, Object> values = new LinkedHashMap<>();

        public class_9222(class_1297 entity) {
            this.entity = entity;
        }

        // add
        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            if (values.containsKey(data.id)) throw new IllegalArgumentException("Duplicate id value for " + data.id + "!");
            values.put(data.id, value);
            return this;
        }

        // build
        public class_2945 method_56608() { return new class_2945(entity, values); }
    }
}
