// Stand-in for the game's PlayerManager (net.minecraft, real one in the game): the online players, by UUID and by name.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    public void add(class_3222 player) { players.add(player); }

    public void remove(class_3222 player) { players.remove(player); }

    // getPlayer(UUID)
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    // getPlayer(name), case-insensitive as in the game
    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_5820().equalsIgnoreCase(name)) return p;
        return null;
    }

    // getPlayerList
    public List<class_3222> method_14571() { return players; }

    // broadcast: to every player, in chat or on the action bar
    public void method_43514(class_2561 message, boolean overlay) {
        for (class_3222 p : List.copyOf(players)) p.method_7353(message, overlay);
    }
}
