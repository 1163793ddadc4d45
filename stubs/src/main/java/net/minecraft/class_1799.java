// Stand-in for the game's ItemStack (net.minecraft, real one in the game): an item with a count.
package net.minecraft;

public final class class_1799 {
    // EMPTY
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private int count;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item.method_8389();
        this.count = count;
    }

    // areItemsAndComponentsEqual (stacks carry no components here)
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909();
    }

    // isEmpty
    public boolean method_7960() {
        return this == field_8037 || item == class_1802.field_8162 || count <= 0;
    }

    // getItem
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    // getCount
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    // getMaxCount
    public int method_7914() {
        return method_7909().method_7882();
    }

    // setCount (EMPTY stays empty)
    public void method_7939(int count) {
        if (this != field_8037) {
            this.count = count;
        }
    }

    // decrement
    public void method_7934(int amount) {
        method_7939(count - amount);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
