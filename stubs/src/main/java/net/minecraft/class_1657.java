// Stand-in for the game's PlayerEntity (net.minecraft, real one in the game): a player with a name, an inventory and the messages sent to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    private final String name;
    private final class_1661 inventory = new class_1661();
    public final List<class_2561> chat = new ArrayList<>();
    public final List<class_2561> actionBar = new ArrayList<>();

    protected class_1657(class_1937 world, UUID uuid, String name) {
        super(class_1299.field_6097, world);
        method_5826(uuid);
        this.name = name;
    }

    // getName: the player's own name
    @Override
    public class_2561 method_5477() { return class_2561.method_43470(name); }

    @Override
    public String method_5820() { return name; }

    // sendMessage: chat, or the action bar when overlay is true
    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? actionBar : chat).add(message);
    }

    // getInventory
    public class_1661 method_31548() { return inventory; }

    // dropItem: the stack lands in the world at the player's position
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23318() + 1.3, method_23321(), stack);
        method_37908().method_8649(item);
        return item;
    }

    // playSoundToPlayer: only a server player has someone to hear it
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
    }
}
