// Stand-in for Minecraft's scoreboard team (intermediary class_268): a name and its members' names.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashSet;

public final class class_268 {
    private final String name;
    private final Collection<String> members = new LinkedHashSet<>();

    public class_268(String name) {
        this.name = name;
    }

    public String method_1197() {
        return name;
    }

    public Collection<String> method_1204() {
        return members;
    }
}
