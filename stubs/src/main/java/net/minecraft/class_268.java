// Stand-in for the game's Team (net.minecraft, real one in the game): a scoreboard team with its prefix, colour and members.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_268 {
    private final String name;
    private class_2561 prefix = class_2561.method_43473();
    private class_124 color;
    final Set<String> players = new LinkedHashSet<>();

    public class_268(String name) {
        this.name = name;
    }

    // getName
    public String method_1197() { return name; }

    // setPrefix / getPrefix
    public void method_1138(class_2561 prefix) { this.prefix = prefix == null ? class_2561.method_43473() : prefix; }

    public class_2561 method_1144() { return prefix; }

    // setColor
    public void method_1141(class_124 color) { this.color = color; }

    @Override
    public String toString() { return "Team{" + name + "}"; }
}
