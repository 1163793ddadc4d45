// Stand-in for Cobblemon's Pokemon (the real one comes from the Cobblemon mod): species, level, stats, moves, health, item, NBT.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionCompleteEvent;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.requirement.Requirement;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1792;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class Pokemon {
    public static final int MAX_LEVEL = 100;
    private static final Random RANDOM = new Random();

    private UUID uuid = UUID.randomUUID();
    private Species species;
    private int level = 1;
    private boolean shiny;
    private final IVs ivs = new IVs();
    private final EVs evs = new EVs();
    private final MoveSet moveSet = new MoveSet();
    private int currentHealth;
    private class_1799 heldItem = class_1799.field_8037;
    private boolean tradeable = true;
    private int dynamaxLevel;
    private boolean gmaxFactor;
    // Set by the store that holds it; not part of the saved data (as in the game, the store knows the owner).
    private UUID ownerUuid;

    public Pokemon() {
        species = PokemonSpecies.getImplemented().iterator().next();
        for (Stats stat : Stats.values()) ivs.set(stat, RANDOM.nextInt(IVs.MAX_VALUE + 1));
        initialiseFromSpecies();
    }

    // Moves of the species at this level, full health.
    public void initialiseFromSpecies() {
        moveSet.setMoves(species.movesAt(level));
        currentHealth = getMaxHealth();
    }

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    public void setSpecies(Species species) {
        keepDamage(() -> this.species = species);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        keepDamage(() -> this.level = Math.max(1, Math.min(MAX_LEVEL, level)));
    }

    // Changes that move the max HP keep the damage taken; fainted stays fainted.
    private void keepDamage(Runnable change) {
        boolean fainted = currentHealth <= 0;
        int missing = species == null ? 0 : getMaxHealth() - getCurrentHealth();
        change.run();
        currentHealth = fainted ? 0 : Math.max(1, getMaxHealth() - missing);
    }

    public ElementalType getPrimaryType() {
        return species.getPrimaryType();
    }

    public ElementalType getSecondaryType() {
        return species.getSecondaryType();
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    public IVs getIvs() {
        return ivs;
    }

    public EVs getEvs() {
        return evs;
    }

    public MoveSet getMoveSet() {
        return moveSet;
    }

    // The main-series formula with a neutral nature.
    public int getStat(Stat stat) {
        // Natures are ignored here, so every stat other than HP gets a multiplier of one;
        // Cobblemon's stat calculation applies the Pokémon's nature.
        int base = (2 * species.getBaseStat(stat) + ivs.get(stat) + evs.get(stat) / 4) * level / 100;
        return stat == Stats.HP ? base + level + 10 : base + 5;
    }

    public int getMaxHealth() {
        return getStat(Stats.HP);
    }

    public int getCurrentHealth() {
        return Math.min(currentHealth, getMaxHealth());
    }

    public void setCurrentHealth(int health) {
        currentHealth = Math.max(0, Math.min(getMaxHealth(), health));
    }

    public boolean isFainted() {
        return getCurrentHealth() <= 0;
    }

    public void heal() {
        // Only health is restored in this stub; Cobblemon's heal also refills the moves' PP and
        // clears status.
        currentHealth = getMaxHealth();
    }

    // Gives the stack to the Pokémon (one of it when decrementing the given stack) and returns the item it held.
    public class_1799 swapHeldItem(class_1799 stack, boolean decrement, boolean playSound) {
        class_1799 previous = heldItem;
        if (stack.method_7960()) {
            heldItem = class_1799.field_8037;
        } else if (decrement) {
            heldItem = new class_1799(stack.method_7909(), 1);
            stack.method_7934(1);
        } else {
            heldItem = stack;
        }
        return previous;
    }

    public void setTradeable(boolean tradeable) {
        this.tradeable = tradeable;
    }

    public void setDynamaxLevel(int dynamaxLevel) {
        this.dynamaxLevel = Math.max(0, Math.min(10, dynamaxLevel));
    }

    public void setGmaxFactor(boolean gmaxFactor) {
        this.gmaxFactor = gmaxFactor;
    }

    public void setOwner(UUID owner) {
        this.ownerUuid = owner;
    }

    public class_3222 getOwnerPlayer() {
        MinecraftServer server = MinecraftServer.current();
        return ownerUuid == null || server == null ? null : server.method_3760().method_14602(ownerUuid);
    }

    // Host helper: applies the first level evolution whose requirements the Pokémon meets, then fires EVOLUTION_COMPLETE.
    public Species evolveForHost() {
        List<Evolution> evolutions = new ArrayList<>(species.getEvolutions());
        evolutions.sort(Comparator.comparing(e -> e.getResult().getSpecies()));
        for (Evolution evolution : evolutions) {
            boolean met = !evolution.getRequirements().isEmpty();
            for (Requirement requirement : evolution.getRequirements()) met &= requirement.check(this);
            Species result = PokemonSpecies.getByName(evolution.getResult().getSpecies());
            if (met && result != null) {
                setSpecies(result);
                CobblemonEvents.EVOLUTION_COMPLETE.emit(new EvolutionCompleteEvent(this));
                return result;
            }
        }
        return null;
    }

    public class_2487 saveToNBT(class_5455 registries, class_2487 nbt) {
        nbt.method_25927("UUID", uuid);
        nbt.method_10582("Species", species.getResourceIdentifier().toString());
        nbt.method_10569("Level", level);
        nbt.method_10556("Shiny", shiny);
        nbt.method_10566("IVs", ivs.save());
        nbt.method_10566("EVs", evs.save());
        class_2487 moves = new class_2487();
        List<Move> known = moveSet.getMoves();
        // Moves are saved by name only, so PP and PP raises are lost on reload, unlike Cobblemon,
        // which stores them with each move.
        for (int i = 0; i < known.size(); i++) moves.method_10582(String.valueOf(i), known.get(i).getName());
        nbt.method_10566("MoveSet", moves);
        nbt.method_10569("Health", currentHealth);
        if (!heldItem.method_7960()) {
            class_2487 item = new class_2487();
            // Only the item id and count are written and the stack's components are dropped,
            // unlike Cobblemon, which saves the whole stack using the registries argument that
            // this stub ignores.
            item.method_10582("id", class_7923.field_41178.method_10221(heldItem.method_7909()).toString());
            item.method_10569("count", heldItem.method_7947());
            nbt.method_10566("HeldItem", item);
        }
        nbt.method_10556("Tradeable", tradeable);
        nbt.method_10569("DynamaxLevel", dynamaxLevel);
        nbt.method_10556("GmaxFactor", gmaxFactor);
        return nbt;
    }

    public Pokemon loadFromNBT(class_5455 registries, class_2487 nbt) {
        Species loaded = PokemonSpecies.getByName(nbt.method_10558("Species"));
        if (!nbt.method_25928("UUID") || loaded == null) {
            throw new IllegalArgumentException("Pokemon data lacks a UUID or a known species");
        }
        uuid = nbt.method_25926("UUID");
        species = loaded;
        level = nbt.method_10545("Level") ? nbt.method_10550("Level") : 1;
        shiny = nbt.method_10577("Shiny");
        ivs.load(nbt.method_10562("IVs"));
        evs.load(nbt.method_10562("EVs"));
        class_2487 moves = nbt.method_10562("MoveSet");
        List<Move> known = new ArrayList<>();
        for (int i = 0; moves.method_10545(String.valueOf(i)); i++) known.add(new Move(moves.method_10558(String.valueOf(i))));
        moveSet.setMoves(known);
        currentHealth = nbt.method_10545("Health") ? nbt.method_10550("Health") : getMaxHealth();
        heldItem = class_1799.field_8037;
        if (nbt.method_10545("HeldItem")) {
            class_2487 item = nbt.method_10562("HeldItem");
            class_1792 type = class_7923.field_41178.method_10223(class_2960.method_60654(item.method_10558("id")));
            if (type != class_1802.field_8162) heldItem = new class_1799(type, item.method_10550("count"));
        }
        tradeable = !nbt.method_10545("Tradeable") || nbt.method_10577("Tradeable");
        dynamaxLevel = nbt.method_10550("DynamaxLevel");
        gmaxFactor = nbt.method_10577("GmaxFactor");
        return this;
    }

    @Override
    public String toString() {
        return species.getName() + " Lv" + level + (shiny ? " shiny" : "");
    }
}
