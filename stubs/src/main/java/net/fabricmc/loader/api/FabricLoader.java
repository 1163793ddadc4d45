// Stand-in for the Fabric loader (the real one loads the game): reads every fabric.mod.json on the class path and creates its entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FabricLoader {
    /** What the host itself provides: the game, the loader, and the mods this stand-in set stands for. */
    private static final Set<String> HOST_MODS = Set.of("minecraft", "java", "fabricloader", "fabric-api",
            "fabric-language-kotlin", "cobblemon", "rctapi");
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() { return INSTANCE; }

    /** The game directory is the working directory. */
    public Path getGameDir() { return Path.of("").toAbsolutePath(); }

    public Path getConfigDir() { return getGameDir().resolve("config"); }

    public boolean isModLoaded(String id) {
        if (HOST_MODS.contains(id)) return true;
        for (JsonObject mod : mods) if (id.equals(mod.get("id").getAsString())) return true;
        return false;
    }

    /** Creates the classes every loaded mod names under this entrypoint key, in load order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                if (!seen.add(name)) continue;
                try {
                    result.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name, e);
                }
            }
        }
        return result;
    }
}
