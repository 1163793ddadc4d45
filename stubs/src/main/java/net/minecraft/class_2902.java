// Stand-in for the game's Heightmap (net.minecraft, real one in the game): only its Type enum is used.
package net.minecraft;

public final class class_2902 {
    private class_2902() {}

    // Heightmap.Type
    public enum class_2903 {
        field_13202 // WORLD_SURFACE
    }
}
