// Stand-in for the game's ActionResult (net.minecraft, real one in the game): the outcome of an interaction.
package net.minecraft;

public enum class_1269 {
    field_5812, // SUCCESS
    field_5811  // PASS
}
