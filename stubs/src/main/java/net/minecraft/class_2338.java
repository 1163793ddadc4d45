// Stand-in for the game's BlockPos (net.minecraft, real one in the game): a block position.
package net.minecraft;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    // down
    public class_2338 method_10074() { return new class_2338(method_10263(), method_10264() - 1, method_10260()); }

    @Override
    public String toString() { return "BlockPos{x=" + method_10263() + ", y=" + method_10264() + ", z=" + method_10260() + "}"; }
}
