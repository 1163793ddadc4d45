// Stand-in for the game's ClientWorld (net.minecraft, real one in the game): the client's mirror of the server world.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class class_638 extends class_1937 {
    private final class_3218 serverWorld;

    public class_638(class_3218 serverWorld) {
        super(true);
        this.serverWorld = serverWorld;
    }

    /** Makes or refreshes a copy (same id) of every server entity and drops the copies whose server entity is gone. */
    public void sync() {
        Set<Integer> live = new HashSet<>();
        for (class_1297 server : serverWorld.entities()) {
            live.add(server.method_5628());
            class_1297 copy = method_8469(server.method_5628());
            if (copy == null) {
                copy = server instanceof class_1657 player
                        ? new class_742(this, player.method_5667(), player.method_5820())
                        : server.method_5864().method_5883(this);
                if (copy == null) continue;
                copy.method_5838(server.method_5628());
                putCopy(copy);
            }
            copy.copyStateFrom(server);
        }
        for (class_1297 copy : entities()) {
            if (!live.contains(copy.method_5628())) copy.method_31472();
        }
    }

    void putCopy(class_1297 copy) {
        class_1297 old = entities.put(copy.method_5628(), copy);
        if (old != null && old != copy) old.method_31472();
    }

    // getPlayers
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (entity instanceof class_742 player) players.add(player);
        }
        return players;
    }
}
