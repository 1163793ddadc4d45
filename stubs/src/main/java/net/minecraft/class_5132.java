// Stand-in for the game's DefaultAttributeContainer (net.minecraft, real one in the game): an entity type's base attribute values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5132 {
    private final Map<class_6880<class_1320>, Double> values;

    private class_5132(Map<class_6880<class_1320>, Double> values) {
        this.values = Map.copyOf(values);
    }

    // DefaultAttributeContainer.Builder
    public static class class_5133 {
        private final Map<class_6880<class_1320>, Double> values = new LinkedHashMap<>();

        public class_5133() {
        }

        // add
        public class_5133 method_26868(class_6880<class_1320> attribute, double baseValue) {
            values.put(attribute, baseValue);
            return this;
        }

        // build
        public class_5132 method_26866() { return new class_5132(values); }
    }
}
