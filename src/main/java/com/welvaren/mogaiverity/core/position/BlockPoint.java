/*
 * Immutable integer block position whose one method measures distance across x and z only,
 * ignoring height.
 */
package com.welvaren.mogaiverity.core.position;

public record BlockPoint(int x, int y, int z) {
  /**
   * Example: (0, 5, 0) to (3, 70, 4) gives sqrt(9 + 16) = 5.0, whatever the y gap.
   */
  public double horizontalDistance(BlockPoint other) {
    double dx = x - other.x;
    double dz = z - other.z;
    return Math.sqrt(dx * dx + dz * dz);
  }
}
