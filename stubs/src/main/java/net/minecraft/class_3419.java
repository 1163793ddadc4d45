// Stand-in for the game's SoundCategory (net.minecraft, real one in the game): the volume group of a sound.
package net.minecraft;

public enum class_3419 {
    field_15250("master"),  // MASTER
    field_15248("players"); // PLAYERS

    private final String name;

    class_3419(String name) {
        this.name = name;
    }

    // getName
    public String method_14840() {
        return name;
    }
}
