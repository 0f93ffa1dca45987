/*
 * Lists the three outcomes that evaluating a fluid can produce.
 */
package com.welvaren.mogaiverity.environment;

public enum FluidInteraction { NORMAL, WATER_DISTRESS, LAVA_NORMAL }
