// Stand-in for the game's ModelPart (net.minecraft, real one in the game): a named part of a baked model layer.
package net.minecraft;

public class class_630 {
    private final class_5601 layer;

    public class_630(class_5601 layer) {
        this.layer = layer;
    }

    @Override
    public String toString() { return "part of " + layer; }
}
