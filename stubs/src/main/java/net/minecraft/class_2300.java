// Stand-in for the game's EntitySelector (net.minecraft, real one in the game): a player named in a command, found when used.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2300 {
    private final String playerName;

    public class_2300(String playerName) {
        this.playerName = playerName;
    }

    // getPlayer: looks the name up in the server's player list
    public class_3222 method_9811(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9211().method_3760().method_14566(playerName);
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }
}
