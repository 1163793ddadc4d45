// Stand-in for the game's EntityModelLayer (net.minecraft, real one in the game): a model id and layer name.
package net.minecraft;

public class class_5601 {
    private final class_2960 id;
    private final String name;

    public class_5601(class_2960 id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() { return id + "#" + name; }
}
