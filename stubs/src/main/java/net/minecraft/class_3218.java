// Stand-in for the game's ServerWorld (net.minecraft, real one in the game): the server's world; ticks, saves and loads its entities.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_3218 extends class_1937 {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");

    private final MinecraftServer server;

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() { return server; }

    public void tickEntities() {
        for (class_1297 entity : entities()) {
            if (!entity.method_31481()) entity.method_5773();
        }
    }

    /** One SNBT compound a line for every entity but the players (they come back by joining). */
    public void saveEntities(Path file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (class_1297 entity : entities()) {
            if (entity instanceof class_1657 || class_7923.field_41177.method_10221(entity.method_5864()) == null) continue;
            lines.add(entity.method_5647(new class_2487()).toString());
        }
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.write(file, lines, StandardCharsets.UTF_8);
    }

    /** Spawns the entities saved by saveEntities; a line that cannot be read is skipped with a warning, as the game does. */
    public void loadEntities(Path file) throws IOException {
        if (!Files.exists(file)) return;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank()) continue;
            try {
                class_2487 nbt = class_2522.method_10718(line);
                class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
                class_1297 entity = id != null && class_7923.field_41177.method_10250(id)
                        ? class_7923.field_41177.method_10223(id).method_5883(this) : null;
                if (entity == null) {
                    LOGGER.warn("Skipping entity with unknown type {}", nbt.method_10558("id"));
                    continue;
                }
                entity.method_5651(nbt);
                if (!method_8649(entity)) LOGGER.warn("Skipping removed or duplicate entity {}", entity);
            } catch (CommandSyntaxException e) {
                LOGGER.warn("Skipping unreadable entity: {}", e.getMessage());
            }
        }
    }
}
