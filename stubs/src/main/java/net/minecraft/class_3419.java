// Stand-in for the game's SoundCategory (net.minecraft, real one in the game): the volume group of a sound.
package net.minecraft;

public enum class_3419 {
    field_15248 // PLAYERS
}
