// Stand-in for Cobblemon's PokemonProperties (the real one comes from the Cobblemon mod): parses "<species|random> key=value ..." and creates Pokémon.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PokemonProperties {
    public static final Companion Companion = new Companion();
    private static final Random RANDOM = new Random();

    private String species;
    private Integer level;
    private Integer ivs;
    private Boolean legendary;
    private Integer dynamaxLevel;
    private Boolean gmax;

    public static final class Companion {
        private Companion() {}

        // Keys: level=, ivs=N (all six), legendary=yes|no (for random), dynamax_level=, gmax=.
        // A bare word is the species ("random" picks one when the Pokémon is created).
        public PokemonProperties parse(String text) {
            PokemonProperties props = new PokemonProperties();
            for (String token : text.trim().split("\\s+")) {
                if (token.isEmpty()) continue;
                int eq = token.indexOf('=');
                String key = (eq < 0 ? token : token.substring(0, eq)).toLowerCase(Locale.ROOT);
                String value = eq < 0 ? null : token.substring(eq + 1);
                // This stub reads only these five keys and throws on any other key=value token,
                // while Cobblemon's parser knows many more properties, such as shiny, gender and
                // nature.
                switch (key) {
                    case "level" -> props.level = Integer.parseInt(value);
                    case "ivs" -> props.ivs = Integer.parseInt(value);
                    case "legendary" -> props.legendary = bool(value);
                    case "dynamax_level" -> props.dynamaxLevel = Integer.parseInt(value);
                    case "gmax" -> props.gmax = bool(value);
                    default -> {
                        if (value != null) throw new IllegalArgumentException("Unknown property: " + key);
                        props.species = token.toLowerCase(Locale.ROOT);
                    }
                }
            }
            return props;
        }

        private static boolean bool(String value) {
            String v = value.toLowerCase(Locale.ROOT);
            if (v.equals("true") || v.equals("yes")) return true;
            if (v.equals("false") || v.equals("no")) return false;
            throw new IllegalArgumentException("Not a yes/no value: " + value);
        }
    }

    public String getSpecies() {
        return species;
    }

    public Pokemon create() {
        Species chosen = species == null || species.equals("random") ? randomSpecies() : PokemonSpecies.getByName(species);
        if (chosen == null) throw new IllegalArgumentException("Unknown species: " + species);
        Pokemon pokemon = chosen.create(level == null ? 1 : level);
        if (ivs != null) {
            for (Stats stat : Stats.values()) pokemon.getIvs().set(stat, ivs);
            pokemon.heal();
        }
        if (dynamaxLevel != null) pokemon.setDynamaxLevel(dynamaxLevel);
        if (gmax != null) pokemon.setGmaxFactor(gmax);
        return pokemon;
    }

    private Species randomSpecies() {
        List<Species> pool = new ArrayList<>();
        for (Species s : PokemonSpecies.getImplemented()) {
            boolean isLegendary = s.getLabels().contains("legendary") || s.getLabels().contains("mythical");
            if (legendary == null || legendary == isLegendary) pool.add(s);
        }
        if (pool.isEmpty()) throw new IllegalStateException("No species match the properties");
        return pool.get(RANDOM.nextInt(pool.size()));
    }
}
