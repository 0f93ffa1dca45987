/*
 * Fluid categories, including none, that the interaction policy switches over.
 */
package com.welvaren.mogaiverity.environment;

public enum FluidKind { NONE, WATER, LAVA }
