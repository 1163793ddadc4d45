// Stand-in for Cobblemon's PokemonSpecies (the real one comes from the Cobblemon mod): species loaded from stubdata/species.json.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.evolution.LevelUpEvolution;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();
    private static Map<String, Species> species;

    private PokemonSpecies() {}

    public static Collection<Species> getImplemented() {
        return List.copyOf(all().values());
    }

    // By lowercase name or by "cobblemon:name".
    public static Species getByName(String name) {
        if (name == null) return null;
        String key = name.toLowerCase(Locale.ROOT);
        if (key.startsWith("cobblemon:")) key = key.substring("cobblemon:".length());
        return all().get(key);
    }

    private static synchronized Map<String, Species> all() {
        if (species == null) species = load();
        return species;
    }

    private static Map<String, Species> load() {
        // Species come from one bundled file, read once on first use, in this stub, not from
        // Cobblemon's data-pack species files, which reload with the data packs.
        try (InputStream in = PokemonSpecies.class.getResourceAsStream("/stubdata/species.json")) {
            if (in == null) throw new IllegalStateException("stubdata/species.json is missing");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, Species> loaded = new LinkedHashMap<>();
            for (JsonElement element : root.getAsJsonArray("species")) {
                Species s = read(element.getAsJsonObject());
                loaded.put(s.getName().toLowerCase(Locale.ROOT), s);
            }
            return loaded;
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read stubdata/species.json", e);
        }
    }

    private static Species read(JsonObject json) {
        JsonArray types = json.getAsJsonArray("types");
        JsonArray stats = json.getAsJsonArray("stats");
        Map<Stat, Integer> baseStats = new HashMap<>();
        for (Stats stat : Stats.values()) baseStats.put(stat, stats.get(stat.ordinal()).getAsInt());
        Set<String> labels = new HashSet<>();
        for (JsonElement label : json.getAsJsonArray("labels")) labels.add(label.getAsString());
        List<Species.LevelUpMove> moves = new ArrayList<>();
        for (JsonElement move : json.getAsJsonArray("moves")) {
            String[] parts = move.getAsString().split(":");
            moves.add(new Species.LevelUpMove(Integer.parseInt(parts[0]), new Move(parts[1])));
        }
        Set<Evolution> evolutions = new HashSet<>();
        for (JsonElement evolution : json.getAsJsonArray("evolutions")) {
            JsonObject e = evolution.getAsJsonObject();
            // Every evolution here becomes a level-up one, whereas Cobblemon also has evolutions
            // by trade or item use, which this stub cannot express.
            evolutions.add(new LevelUpEvolution(e.get("result").getAsString(), e.get("level").getAsInt()));
        }
        return new Species(json.get("name").getAsString(), ElementalType.of(types.get(0).getAsString()),
                types.size() > 1 ? ElementalType.of(types.get(1).getAsString()) : null, baseStats, labels, moves, evolutions);
    }
}
