// Stand-in for Cobblemon's storage manager (the real one comes from the Cobblemon mod): a party and a PC per player.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_3222;

public final class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();
    private final Map<UUID, PCStore> pcs = new HashMap<>();

    public PlayerPartyStore getParty(class_3222 player) {
        return getParty(player.method_5667());
    }

    public PlayerPartyStore getParty(UUID playerId) {
        return parties.computeIfAbsent(playerId, PlayerPartyStore::new);
    }

    public PCStore getPC(class_3222 player) {
        return pcs.computeIfAbsent(player.method_5667(), PCStore::new);
    }
}
