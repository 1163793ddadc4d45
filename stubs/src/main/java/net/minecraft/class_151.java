// Stand-in for the game's InvalidIdentifierException (net.minecraft, real one in the game): a malformed identifier.
package net.minecraft;

public class class_151 extends RuntimeException {
    public class_151(String message) {
        super(message);
    }
}
