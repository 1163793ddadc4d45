// Stand-in for the game's EntityArgumentType (net.minecraft, real one in the game): a player argument given by name.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2186 implements ArgumentType<class_2300> {
    private class_2186() {
    }

    // player
    public static class_2186 method_9305() {
        return new class_2186();
    }

    // getPlayer
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2300.class).method_9811(context.getSource());
    }

    @Override
    public class_2300 parse(String word) throws CommandSyntaxException {
        // Only a plain name of at most 16 letters, digits or underscores passes here; the game's
        // argument also parses selectors such as @p and UUIDs.
        if (word.isEmpty() || word.length() > 16 || !word.chars().allMatch(c -> c == '_' || Character.isLetterOrDigit(c))) {
            throw new CommandSyntaxException("Invalid name or UUID");
        }
        return new class_2300(word);
    }
}
