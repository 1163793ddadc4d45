// Stand-in for the game's ItemEntity (net.minecraft, real one in the game): an item stack lying in the world.
package net.minecraft;

/**
 * Saves only the item id and count, while the game's ItemEntity also saves health, age and pickup
 * delay.
 */
public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, world);
        method_5808(x, y, z, 0f, 0f);
        this.stack = stack;
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10582("Item", String.valueOf(class_7923.field_41178.method_10221(stack.method_7909())));
        nbt.method_10569("Count", stack.method_7947());
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        class_2960 item = class_2960.method_12829(nbt.method_10558("Item"));
        stack = item == null ? class_1799.field_8037 : new class_1799(class_7923.field_41178.method_10223(item), nbt.method_10550("Count"));
    }

    @Override
    public void copyStateFrom(class_1297 server) {
        super.copyStateFrom(server);
        if (server instanceof class_1542 item) stack = item.stack;
    }

    @Override
    public String toString() { return "ItemEntity[" + stack + "]"; }
}
