// Stand-in for Cobblemon's Species (the real one comes from the Cobblemon mod): name, types, base stats, moves, labels, evolutions.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public final class Species {
    // A move learnt at a level.
    public record LevelUpMove(int level, Move move) {}

    private final String name;
    private final ElementalType primaryType;
    private final ElementalType secondaryType;
    private final Map<Stat, Integer> baseStats;
    private final Set<String> labels;
    private final List<LevelUpMove> moves;
    private final Set<Evolution> evolutions;

    public Species(String name, ElementalType primaryType, ElementalType secondaryType, Map<Stat, Integer> baseStats,
                   Set<String> labels, List<LevelUpMove> moves, Set<Evolution> evolutions) {
        this.name = name;
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
        this.baseStats = Map.copyOf(baseStats);
        this.labels = Set.copyOf(labels);
        this.moves = List.copyOf(moves);
        this.evolutions = Set.copyOf(evolutions);
    }

    public String getName() {
        return name;
    }

    public class_2960 getResourceIdentifier() {
        return class_2960.method_60655("cobblemon", name.toLowerCase(Locale.ROOT));
    }

    public class_5250 getTranslatedName() {
        // This stub returns the name as literal text, while Cobblemon returns a translatable text
        // keyed on the species name.
        return class_2561.method_43470(name);
    }

    public ElementalType getPrimaryType() {
        return primaryType;
    }

    public ElementalType getSecondaryType() {
        return secondaryType;
    }

    public int getBaseStat(Stat stat) {
        return baseStats.getOrDefault(stat, 0);
    }

    public Set<String> getLabels() {
        return labels;
    }

    public Set<Evolution> getEvolutions() {
        return evolutions;
    }

    // The last four moves learnt at or below the level.
    public List<Move> movesAt(int level) {
        List<Move> known = new ArrayList<>();
        for (LevelUpMove m : moves) {
            if (m.level() <= level) known.add(m.move());
        }
        return known.subList(Math.max(0, known.size() - 4), known.size());
    }

    public Pokemon create(int level) {
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(this);
        pokemon.setLevel(level);
        pokemon.initialiseFromSpecies();
        return pokemon;
    }

    @Override
    public String toString() {
        return name;
    }
}
