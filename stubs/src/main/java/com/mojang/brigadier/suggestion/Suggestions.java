// Stand-in for Brigadier's Suggestions: the completions offered for one word of the input.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    @Override
    public String toString() {
        return "Suggestions" + list;
    }
}
