/*
 * Scored decision option for debug output; kind, key and note are required non-null, and note may
 * be blank.
 */
package com.welvaren.mogaiverity.debug;

import java.util.Objects;

public record DecisionCandidateDebug(
  String kind,
  String key,
  double score,
  boolean eligible,
  String note
) {
  public DecisionCandidateDebug {
    Objects.requireNonNull(kind, "kind");
    Objects.requireNonNull(key, "key");
    Objects.requireNonNull(note, "note");
  }
}
