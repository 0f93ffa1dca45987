/*
 * Exercises the static SemanticRouterRegistry. With nothing installed it hands out a
 * FixedSemanticRouter and reports enhanced as false; an installed router replaces it until
 * resetToFallback restores the very same fallback instance. The registry is process-wide, so the
 * finally block resets it and a failed assertion cannot leave the stub router in place for other
 * tests.
 */
package com.welvaren.mogaiverity.api.semantic;

import com.welvaren.mogaiverity.companionship.SemanticAffinity;
import com.welvaren.mogaiverity.dialogue.ActionRequest;
import com.welvaren.mogaiverity.dialogue.ActionType;
import com.welvaren.mogaiverity.dialogue.FixedSemanticRouter;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SemanticRouterRegistryTest {
    @Test
    void fallsBackToFixedRouterAndUsesAnInstalledRouterUntilReset() {
        SemanticRouter fallback = SemanticRouterRegistry.current();
        assertInstanceOf(FixedSemanticRouter.class, fallback);
        assertEquals("FixedSemanticRouter", fallback.engineName());
        assertFalse(SemanticRouterRegistry.enhanced());
        SemanticRouter custom = new SemanticRouter() {
            // The stub answers JUMP_ONCE for any text, so routing "回家" proves that the installed
            // router handled the call, not the fallback.
            public ActionRequest route(String text) { return new ActionRequest(ActionType.JUMP_ONCE, text, 1.0); }
            public SemanticAffinity parseAffinity(String text) { return SemanticAffinity.POSITIVE; }
        };
        try {
            SemanticRouterRegistry.install(custom);
            assertSame(custom, SemanticRouterRegistry.current());
            assertTrue(SemanticRouterRegistry.enhanced());
            assertEquals(ActionType.JUMP_ONCE, SemanticRouterRegistry.current().route("回家").type());
            // A null install must throw NullPointerException and leave the earlier router
            // installed, which the next line confirms.
            assertThrows(NullPointerException.class, () -> SemanticRouterRegistry.install(null));
            assertSame(custom, SemanticRouterRegistry.current());
            SemanticRouterRegistry.resetToFallback();
            assertSame(fallback, SemanticRouterRegistry.current());
            assertFalse(SemanticRouterRegistry.enhanced());
        } finally {
            SemanticRouterRegistry.resetToFallback();
        }
    }
}
