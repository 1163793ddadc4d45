// Stand-in for the game's BipedEntityRenderer (net.minecraft, real one in the game): an entity renderer with a biped model.
package net.minecraft;

public abstract class class_909<T extends class_1308, M extends class_572<T>> extends class_897<T> {
    private final M model;
    private final float shadowRadius;

    public class_909(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }
}
