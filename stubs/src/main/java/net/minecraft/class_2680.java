// Stand-in for the game's BlockState (net.minecraft, real one in the game): a block, here only solid or air.
package net.minecraft;

public class class_2680 {
    static final class_2680 SOLID = new class_2680(true);
    static final class_2680 AIR = new class_2680(false);

    private final boolean solid;

    private class_2680(boolean solid) {
        this.solid = solid;
    }

    // isSolidBlock
    public boolean method_26212(class_1922 world, class_2338 pos) { return solid; }

    @Override
    public String toString() { return solid ? "Block{minecraft:stone}" : "Block{minecraft:air}"; }
}
