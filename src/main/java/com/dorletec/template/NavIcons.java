package com.dorletec.template;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.core.EmojiIcons;
import kotlin.Pair;

/**
 * Picks a navigation entry's icon from the words of its label: the single-keyword table first,
 * then the keyword groups; a label with no keyword gets the page icon.
 */
public final class NavIcons {
    /** One icon; there is one instance per emoji, so icons compare by identity. */
    public static final class Icon {
        public final String emoji;

        private Icon(String emoji) {
            this.emoji = emoji;
        }

        @Override
        public String toString() {
            return emoji;
        }
    }

    private static final Map<String, Icon> ICONS = new LinkedHashMap<>();

    static {
        for (String emoji : EmojiIcons.allIcons) {
            ICONS.put(emoji, new Icon(emoji));
        }
    }

    public static Icon forLabel(String label) {
        String[] words = label.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        Map<String, String> byKeyword = EmojiIcons.iconByKeyword;
        for (String word : words) {
            if (byKeyword.containsKey(word)) {
                return ICONS.get(byKeyword.get(word));
            }
        }
        for (String word : words) {
            for (Pair<Set<String>, String> group : EmojiIcons.iconByKeywords) {
                if (group.getFirst().contains(word)) {
                    return ICONS.get(group.getSecond());
                }
            }
        }
        return ICONS.get(byKeyword.get("page"));
    }
}
