// Stand-in for Minecraft's command source helpers (intermediary class_2172).
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
    /** Suggests each candidate that starts with what was typed, or whose part after a ':' or '_' does. */
    static CompletableFuture<Suggestions> method_9253(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            String lower = candidate.toLowerCase(Locale.ROOT);
            for (int i = 0; i >= 0; i = indexOfSeparator(lower, i)) {
                if (lower.startsWith(typed, i)) {
                    builder.suggest(candidate);
                    break;
                }
            }
        }
        return builder.buildFuture();
    }

    private static int indexOfSeparator(String text, int from) {
        for (int i = from; i < text.length(); i++) {
            if (text.charAt(i) == ':' || text.charAt(i) == '_') {
                return i + 1;
            }
        }
        return -1;
    }
}
