// Stand-in for the game's SpawnGroup (net.minecraft, real one in the game): the spawn category of an entity type.
package net.minecraft;

public enum class_1311 {
    field_6294, // CREATURE
    field_17715 // MISC
}
