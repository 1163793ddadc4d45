// Stand-in for Brigadier's ArgumentType (com.mojang.brigadier, real one with the game): parses one word of a command.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    // the stand-in dispatcher hands over one space-separated word
    T parse(String word) throws CommandSyntaxException;
}
