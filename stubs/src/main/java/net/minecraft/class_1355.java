// Stand-in for the game's GoalSelector (net.minecraft, real one in the game): a mob's goals by priority.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1355 {
    private final List<Goal> goals = new ArrayList<>();

    private record Goal(int priority, class_1352 goal) {}

    // add
    public void method_6277(int priority, class_1352 goal) {
        goals.add(new Goal(priority, goal));
    }
}
