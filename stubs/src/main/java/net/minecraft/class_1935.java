// Stand-in for the game's ItemConvertible (net.minecraft, real one in the game): anything that stands for an item.
package net.minecraft;

public interface class_1935 {
    // asItem
    class_1792 method_8389();
}
