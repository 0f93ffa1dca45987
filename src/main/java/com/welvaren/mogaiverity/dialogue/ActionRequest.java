/*
 * Classified action request carrying normalized text and a confidence in [0, 1].
 */
package com.welvaren.mogaiverity.dialogue;

import java.util.Objects;

public record ActionRequest(ActionType type, String normalizedText, double confidence) {
  public ActionRequest {
    Objects.requireNonNull(type, "type");
    Objects.requireNonNull(normalizedText, "normalizedText");
    // NaN fails every comparison, so it needs its own check.
    if (confidence < 0.0D || confidence > 1.0D || Double.isNaN(confidence)) {
      throw new IllegalArgumentException("confidence must be in [0, 1]");
    }
  }
}
