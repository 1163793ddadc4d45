// Stand-in for the game's SoundInstance (net.minecraft, real one in the game): a sound to play, by id.
package net.minecraft;

public interface class_1113 {
    class_2960 method_4775();
}
