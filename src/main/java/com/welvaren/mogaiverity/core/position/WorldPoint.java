/*
 * Immutable location tying a block position to a dimension id; the constructor rejects null parts
 * and blank ids.
 */
package com.welvaren.mogaiverity.core.position;

import java.util.Objects;

public record WorldPoint(String dimensionId, BlockPoint pos) {
  public WorldPoint {
    Objects.requireNonNull(dimensionId, "dimensionId");
    Objects.requireNonNull(pos, "pos");
    if (dimensionId.isBlank()) {
      throw new IllegalArgumentException("dimensionId cannot be blank");
    }
  }

  public boolean sameDimension(WorldPoint other) {
    // A null other gives false.
    return other != null && dimensionId.equals(other.dimensionId);
  }
}
