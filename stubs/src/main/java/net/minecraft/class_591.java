// Stand-in for the game's PlayerEntityModel (net.minecraft, real one in the game): a biped model with wide or thin arms.
package net.minecraft;

public class class_591<T extends class_1309> extends class_572<T> {
    private final boolean thinArms;

    public class_591(class_630 root, boolean thinArms) {
        super(root);
        this.thinArms = thinArms;
    }
}
