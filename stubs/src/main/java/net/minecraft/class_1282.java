// Stand-in for the game's DamageSource (net.minecraft, real one in the game): what dealt damage.
package net.minecraft;

public class class_1282 {
    private final String name;

    public class_1282(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return "DamageSource{" + name + "}"; }
}
