// Stand-in for Brigadier's Message (com.mojang.brigadier, real one with the game): a text with a plain string form.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
