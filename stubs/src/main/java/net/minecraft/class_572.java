// Stand-in for the game's BipedEntityModel (net.minecraft, real one in the game): a model built on a root part.
package net.minecraft;

public class class_572<T extends class_1309> {
    private final class_630 root;

    public class_572(class_630 root) {
        this.root = root;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + " on " + root; }
}
