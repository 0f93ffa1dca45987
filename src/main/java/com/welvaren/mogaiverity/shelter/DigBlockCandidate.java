package com.welvaren.mogaiverity.shelter;

/** Snapshot describing one tunnel-dig target. */
public record DigBlockCandidate(
    double hardness,
    double dropValue,
    boolean correctToolAvailable,
    boolean valuableResource,
    boolean containerOrProtected,
    boolean fallingBlock,
    boolean opensIntoFluid
) {}
