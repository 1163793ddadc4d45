// Stand-in for the trainer API's Text (the real one comes from the RCT API mod): a trainer's display name.
package com.gitlab.srcmc.rctapi.api.util;

public final class Text {
    private final String literal;

    private Text(String literal) {
        this.literal = literal;
    }

    public static Text literal(String literal) {
        return new Text(literal);
    }

    public String getString() {
        return literal;
    }

    @Override
    public String toString() {
        return literal;
    }
}
