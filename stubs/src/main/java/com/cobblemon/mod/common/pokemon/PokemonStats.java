// Stand-in for Cobblemon's per-stat value holder (the real one comes from the Cobblemon mod): base of IVs and EVs.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2487;

public abstract class PokemonStats {
    private final Map<Stat, Integer> values = new HashMap<>();
    private final int max;

    protected PokemonStats(int max) {
        this.max = max;
    }

    public int get(Stat stat) {
        return values.getOrDefault(stat, 0);
    }

    // Values are kept within 0..max.
    public void set(Stat stat, int value) {
        values.put(stat, Math.max(0, Math.min(max, value)));
    }

    class_2487 save() {
        class_2487 nbt = new class_2487();
        for (Stats stat : Stats.values()) nbt.method_10569(stat.getIdentifier(), get(stat));
        return nbt;
    }

    void load(class_2487 nbt) {
        values.clear();
        for (Stats stat : Stats.values()) {
            if (nbt.method_10545(stat.getIdentifier())) set(stat, nbt.method_10550(stat.getIdentifier()));
        }
    }
}
