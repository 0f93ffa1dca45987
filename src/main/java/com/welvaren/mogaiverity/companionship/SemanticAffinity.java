/*
 * Three-way rating: positive, neutral or negative, with no behavior attached.
 */
package com.welvaren.mogaiverity.companionship;

public enum SemanticAffinity {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
