// Stand-in for the game's ServerCommandSource (net.minecraft, real one in the game): who runs a command, with replies to them.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;

import java.util.function.Supplier;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final String name;
    private final int permissionLevel;

    // player is null for the console
    public class_2168(MinecraftServer server, class_3222 player, String name, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    // getPlayerOrThrow
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    // getPlayer
    public class_3222 method_44023() {
        return player;
    }

    // getServer
    public MinecraftServer method_9211() {
        return server;
    }

    // getName
    public String method_9214() {
        return name;
    }

    @Override
    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    // sendFeedback
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        deliver(feedback.get());
    }

    // sendError: the text in red
    public void method_9213(class_2561 message) {
        deliver(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
    }

    private void deliver(class_2561 text) {
        if (player != null) {
            player.method_7353(text, false);
        } else {
            System.out.println(text.getString());
        }
    }
}
