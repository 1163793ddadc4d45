// Stand-in for the game's EntityDimensions (net.minecraft, real one in the game): an entity type's width and height.
package net.minecraft;

public final class class_4048 {
    public final float field_18067; // width
    public final float field_18068; // height

    private class_4048(float width, float height) {
        this.field_18067 = width;
        this.field_18068 = height;
    }

    // fixed
    public static class_4048 method_18385(float width, float height) { return new class_4048(width, height); }
}
