// Stand-in for the game's PlayerInventory (net.minecraft, real one in the game): 36 main slots and an off-hand slot.
package net.minecraft;

import java.util.List;

public class class_1661 {
    // main
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    // offHand
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);
    // getEmptySlot: first empty main slot, -1 if none
    public int method_7376() {
        for (int i = 0; i < field_7547.size(); i++) {
            if (field_7547.get(i).method_7960()) {
                return i;
            }
        }
        return -1;
    }

    // insertStack: tops up matching stacks, then fills empty main slots; what fits leaves the given stack.
    // True if anything went in.
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        int before = stack.method_7947();
        for (List<class_1799> list : List.of(field_7547, field_7544)) {
            for (class_1799 slot : list) {
                if (!slot.method_7960() && class_1799.method_31577(slot, stack) && slot.method_7947() < slot.method_7914()) {
                    int moved = Math.min(stack.method_7947(), slot.method_7914() - slot.method_7947());
                    slot.method_7939(slot.method_7947() + moved);
                    stack.method_7934(moved);
                    if (stack.method_7960()) {
                        return true;
                    }
                }
            }
        }
        int empty;
        while (!stack.method_7960() && (empty = method_7376()) >= 0) {
            int moved = Math.min(stack.method_7947(), stack.method_7914());
            field_7547.set(empty, new class_1799(stack.method_7909(), moved));
            stack.method_7934(moved);
        }
        return stack.method_7947() < before;
    }
}
