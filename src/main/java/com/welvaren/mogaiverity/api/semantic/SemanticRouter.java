package com.welvaren.mogaiverity.api.semantic;

import com.welvaren.mogaiverity.companionship.SemanticAffinity;
import com.welvaren.mogaiverity.dialogue.ActionRequest;

/**
 * Turns player text into actions and affinities. The default fixed router provides fixed
 * intent behavior; another router can be installed through {@link SemanticRouterRegistry}.
 */
public interface SemanticRouter {
    ActionRequest route(String userText);
    SemanticAffinity parseAffinity(String userText);
    default String engineName() { return getClass().getSimpleName(); }
}
