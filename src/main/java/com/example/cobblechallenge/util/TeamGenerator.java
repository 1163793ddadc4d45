/*
 * Builds six-member random opponent teams at a given level, optionally with perfect IVs and
 * without legendary, mythical or ultra beast species, then evolves each member to a stage that
 * fits its level. The non-legendary species pool is computed once from the implemented species and
 * cached until invalidateSpeciesCache clears it. Each member is created from a property string
 * made of the species, level, optional IVs and the Showdown properties for that level.
 */
package com.example.cobblechallenge.util;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.requirement.Requirement;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.requirements.LevelRequirement;
import com.example.cobblechallenge.logic.ShowdownBridge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class TeamGenerator {
    private static List<String> nonLegendarySpecies = null;
    /**
     * Level from which evolutions with no level requirement, such as trade or stone evolutions,
     * may be applied.
     */
    private static final int NON_LEVEL_EVOLUTION_THRESHOLD = 36;

    public static Pokemon[] generateRandomTeam(int level, boolean maxIVs, boolean allowLegendaries) {
        List<Pokemon> team = new ArrayList<>();
        String ivStr = maxIVs ? " ivs=31" : "";
        // When legendaries are allowed, the pool is not used and each slot parses the species
        // "random" instead.
        List<String> allowedSpecies = allowLegendaries ? List.of() : getNonLegendarySpecies();
        if (!allowLegendaries && allowedSpecies.isEmpty()) {
            throw new IllegalStateException("No implemented non-legendary species are available");
        }
        Random random = new Random();
        String showdownProps = ShowdownBridge.getShowdownProperties(level);

        for (int i = 0; i < 6; i++) {
            Pokemon pokemon = null;
            // Retry a bounded number of times if the initial species fails.
            for (int attempts = 0; attempts < 12; attempts++) {
                try {
                    String targetSpecies = "random";
                    if (!allowLegendaries) {
                        targetSpecies = allowedSpecies.get(random.nextInt(allowedSpecies.size()));
                    }

                    // Example string: "<species> level=50 ivs=31 " followed by the Showdown
                    // properties. A parse or create error is caught below, and the slot tries
                    // again.
                    PokemonProperties props = PokemonProperties.Companion.parse(targetSpecies + " level=" + level + ivStr + " " + showdownProps);
                    pokemon = props.create();
                    break;
                } catch (Exception ignored) {}
            }

            // If all 12 attempts fail, the slot stays empty. The size check below then rejects the
            // whole team.
            if (pokemon != null) {
                pokemon = evolveToAppropriateStage(pokemon);
                team.add(pokemon);
            }
        }

        // A short team is never returned; any slot that could not be filled makes the whole call
        // fail.
        if (team.size() != 6) {
            throw new IllegalStateException("Could not generate a complete opponent team");
        }
        return team.toArray(new Pokemon[0]);
    }

    /**
     * Forget the computed implemented-species pool.
     */
    public static synchronized void invalidateSpeciesCache() { nonLegendarySpecies = null; }

    /**
     * Synchronized together with invalidateSpeciesCache, so the cache cannot be cleared while it
     * is being built.
     */
    private static synchronized List<String> getNonLegendarySpecies() {
        if (nonLegendarySpecies != null) {
            return nonLegendarySpecies;
        }

        List<String> loaded = new ArrayList<>();
        Collection<Species> allSpecies = PokemonSpecies.getImplemented();

        for (Species s : allSpecies) {
            Set<String> labels = s.getLabels();
            if (labels.contains("legendary") || labels.contains("mythical") || labels.contains("ultra_beast")) continue;
            // Names are lowercased with Locale.ROOT, so the property string does not depend on the
            // server's default locale.
            loaded.add(s.getName().toLowerCase(Locale.ROOT));
        }

        // Publish only a completely computed immutable snapshot, so a partial
        // species list is never exposed.
        nonLegendarySpecies = List.copyOf(loaded);
        return nonLegendarySpecies;
    }

    /**
     * Evolve a Pokemon to an appropriate evolution based on its level requirements.
     * This ensures level 40 random Pokemon are in later evolutions, not level 15 evolutions.
     * For non-level-based evolutions (trade, stones, etc.), uses a high level threshold.
     */
    public static Pokemon evolveToAppropriateStage(Pokemon pokemon) {
        // The level is read once; changing the species does not change it, so each evolution step
        // is checked against the same level.
        int level = pokemon.getLevel();
        // Caps the number of species changes at five, even if the evolution data forms a chain or
        // a loop.
        int maxIterations = 5;  // Prevent infinite loops
        int iteration = 0;

        while (iteration < maxIterations) {
            Species currentSpecies = pokemon.getSpecies();
            Set<Evolution> evolutions = currentSpecies.getEvolutions();

            if (evolutions == null || evolutions.isEmpty()) {
                break;  // No further evolutions
            }

            // Find the best evolution we can access
            Evolution bestEvolution = null;
            int bestPriority = -1;  // Higher priority = better evolution

            // Picks the level-based evolution with the highest minimum level the Pokemon meets.
            // Example: at level 40 with options at 16 and 36, the one at 36 wins. An evolution
            // with no level requirement is taken only at level 36 or above, and only while nothing
            // has been picked yet, so a later level-based option with a minimum above 0 replaces
            // it.
            for (Evolution evolution : evolutions) {
                Set<Requirement> requirements = evolution.getRequirements();
                boolean hasLevelReq = false;
                int requiredLevel = 0;

                if (requirements != null) {
                    for (Requirement req : requirements) {
                        if (req instanceof LevelRequirement levelReq) {
                            hasLevelReq = true;
                            // Only the first LevelRequirement found in the set is used.
                            requiredLevel = levelReq.getMinLevel();
                            break;
                        }
                    }
                }

                if (hasLevelReq) {
                    // Level-based evolution
                    if (level >= requiredLevel && requiredLevel > bestPriority) {
                        bestEvolution = evolution;
                        bestPriority = requiredLevel;
                    }
                } else {
                    // Non-level-based evolution (trade, stones, etc.) - only use at high levels
                    if (level >= NON_LEVEL_EVOLUTION_THRESHOLD && bestPriority < 0) {
                        bestEvolution = evolution;
                        bestPriority = 0;  // Lower priority than level-based
                    }
                }
            }

            if (bestEvolution == null) {
                break;  // No valid evolution at this level
            }

            // Apply the evolution by changing the species directly
            try {
                // A missing result, a missing species name or a failed species lookup stops the
                // loop and keeps the current species.
                PokemonProperties result = bestEvolution.getResult();
                if (result != null && result.getSpecies() != null) {
                    Species evolvedSpecies = PokemonSpecies.getByName(result.getSpecies());
                    if (evolvedSpecies != null) {
                        // Only the species is swapped. The next pass looks at the evolutions of
                        // the new species.
                        pokemon.setSpecies(evolvedSpecies);
                        iteration++;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (Exception e) {
                break;  // Failed to apply evolution
            }
        }

        return pokemon;
    }
}
