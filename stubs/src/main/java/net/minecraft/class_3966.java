// Stand-in for the game's EntityHitResult (net.minecraft, real one in the game): the entity a player aimed at.
package net.minecraft;

public class class_3966 {
    private final class_1297 entity;

    public class_3966(class_1297 entity) {
        this.entity = entity;
    }
}
