// Stand-in for the game's EntityAttribute (net.minecraft, real one in the game): a named attribute.
package net.minecraft;

public class class_1320 {
    private final String translationKey;

    public class_1320(String translationKey) {
        this.translationKey = translationKey;
    }

    @Override
    public String toString() { return translationKey; }
}
