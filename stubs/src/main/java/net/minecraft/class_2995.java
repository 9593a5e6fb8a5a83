// Stand-in for Minecraft's server scoreboard (intermediary class_2995): the teams by name.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2995 {
    private final Map<String, class_268> teams = new LinkedHashMap<>();

    /** The team, or null. */
    public class_268 method_1153(String name) {
        return teams.get(name);
    }

    /** Puts the player's name in the team, made when missing, and takes it out of any other. */
    public void joinTeam(String team, String player) {
        teams.values().forEach(t -> t.method_1204().remove(player));
        teams.computeIfAbsent(team, class_268::new).method_1204().add(player);
    }

    /** The team whose members include the name, or null. */
    public class_268 teamOf(String player) {
        return teams.values().stream().filter(t -> t.method_1204().contains(player)).findFirst().orElse(null);
    }
}
