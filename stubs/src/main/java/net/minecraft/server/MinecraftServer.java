// Stand-in for the game's MinecraftServer (net.minecraft, real one in the game): one world, a player list, commands, a tick counter and the autosave, run on the caller's thread.
package net.minecraft.server;

import com.cobblemon.mod.common.Cobblemon;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_7157;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    // the game directory is the working directory
    private static final Path ENTITIES_FILE = Path.of("world", "entities.snbt");
    private static MinecraftServer current;

    private final class_3218 world = new class_3218(this);
    private final class_3324 playerManager = new class_3324();
    private final class_2995 scoreboard = new class_2995();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private long ticks;
    /** The host's client side: it connects to a joining player before the join event, as the game's client does. */
    public Consumer<class_3222> clientConnection = player -> {};

    public MinecraftServer() {
        current = this;
    }

    /** The last server created. */
    public static MinecraftServer current() { return current; }

    public class_3218 world() { return world; }

    // getPlayerManager
    public class_3324 method_3760() { return playerManager; }

    // getScoreboard
    public class_2995 method_3845() { return scoreboard; }

    /** Runs the task at once: everything is on the caller's thread. */
    @Override
    public void execute(Runnable task) { task.run(); }

    public void start() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() {}, class_2170.class_5364.field_25419);
        try {
            world.loadEntities(ENTITIES_FILE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** One tick; every 6,000 ticks the world is saved, as the game's autosave does. */
    public void tick() {
        ticks++;
        world.tickEntities();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        if (ticks % 6000 == 0) save();
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        save();
    }

    /** Saves the world's entities and the parties and PCs Cobblemon keeps with them. */
    private void save() {
        try {
            world.saveEntities(ENTITIES_FILE);
            Cobblemon.INSTANCE.getStorage().save();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** An offline-mode player joins: level 4 when op, placed on the surface at 0, 64, 0. */
    public class_3222 join(String name, boolean op) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(this, world, uuid, name);
        player.setPermissionLevel(op ? 4 : 0);
        player.method_5808(0, 64, 0, 0f, 0f);
        world.method_8649(player);
        playerManager.add(player);
        LOGGER.info("{} joined the game", name);
        clientConnection.accept(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, payload -> ServerPlayNetworking.send(player, payload), this);
        return player;
    }

    public void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, this);
        playerManager.remove(player);
        player.method_31472();
        LOGGER.info("{} left the game", player.method_5820());
    }

    /** Runs a command typed by the player (without the slash); a syntax error reaches the player as red chat. */
    public int runCommand(class_3222 player, String command) {
        class_2168 source = player == null
                ? new class_2168(this, null, "Server", 4)
                : new class_2168(this, player, player.method_5820(), player.getPermissionLevel());
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", command, e);
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }
}
