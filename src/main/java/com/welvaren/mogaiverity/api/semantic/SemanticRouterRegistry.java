package com.welvaren.mogaiverity.api.semantic;

import com.welvaren.mogaiverity.dialogue.FixedSemanticRouter;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide semantic router registry.
 *
 * <p>Integrations can install a new router. Calls to {@link #current()} never return null;
 * it falls back to the fixed router when no other router is installed or after a reset.</p>
 */
public final class SemanticRouterRegistry {
    private static final SemanticRouter FALLBACK = new FixedSemanticRouter();
    private static final AtomicReference<SemanticRouter> CURRENT = new AtomicReference<>(FALLBACK);

    private SemanticRouterRegistry() {}

    public static SemanticRouter current() {
        SemanticRouter router = CURRENT.get();
        return router == null ? FALLBACK : router;
    }

    public static void install(SemanticRouter router) {
        CURRENT.set(Objects.requireNonNull(router, "router"));
    }

    public static void resetToFallback() {
        CURRENT.set(FALLBACK);
    }

    public static boolean enhanced() {
        return CURRENT.get() != FALLBACK;
    }
}
