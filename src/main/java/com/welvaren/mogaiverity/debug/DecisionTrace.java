/*
 * Records one decision layer's outcome at a game tick, with progress and failure counters and the
 * candidates weighed.
 */
package com.welvaren.mogaiverity.debug;

import java.util.List;
import java.util.Objects;

public record DecisionTrace(
  String layer,
  long gameTick,
  String outcome,
  String selectedKey,
  long noProgressTicks,
  int consecutiveFailures,
  List<DecisionCandidateDebug> candidates
) {
  public DecisionTrace {
    Objects.requireNonNull(layer, "layer");
    Objects.requireNonNull(outcome, "outcome");
    // A missing selection shows as a dash.
    selectedKey = selectedKey == null ? "-" : selectedKey;
    candidates = candidates == null ? List.of() : List.copyOf(candidates);
  }
}
