// Stand-in for the game's Scoreboard (net.minecraft, real one in the game): teams and which score holder is in which.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_268> teams = new LinkedHashMap<>();
    private final Map<String, class_268> teamsByHolder = new HashMap<>();

    // getScoreHolderTeam
    public class_268 method_1164(String holder) { return teamsByHolder.get(holder); }

    // getTeam
    public class_268 method_1153(String name) { return teams.get(name); }

    // addTeam
    public class_268 method_1171(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        class_268 team = new class_268(name);
        teams.put(name, team);
        return team;
    }

    // addScoreHolderToTeam: leaves the old team first
    public boolean method_1172(String holder, class_268 team) {
        class_268 old = teamsByHolder.get(holder);
        if (old != null) method_1157(holder, old);
        teamsByHolder.put(holder, team);
        team.players.add(holder);
        return true;
    }

    // removeScoreHolderFromTeam
    public void method_1157(String holder, class_268 team) {
        if (teamsByHolder.get(holder) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.method_1197() + "'.");
        }
        teamsByHolder.remove(holder);
        team.players.remove(holder);
    }
}
