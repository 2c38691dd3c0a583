// Stand-in for Brigadier's com.mojang.brigadier.builder.LiteralArgumentBuilder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;

import java.util.Map;

/** A node matched by one fixed word. */
public final class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    /**
     * A failed match leaves the cursor wherever matching stopped, unlike Brigadier's literal node,
     * which moves it back.
     */
    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        for (char c : literal.toCharArray()) {
            if (!reader.canRead() || reader.peek() != c) return false;
            reader.skip();
        }
        return !reader.canRead() || reader.peek() == ' ';
    }
}
