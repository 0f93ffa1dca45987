package com.welvaren.mogaiverity.home;

public enum HomeZone {
    /** Within the core radius of the home center. */
    CORE,

    /** Within the living radius. */
    LIVING,

    /** Within the work radius. */
    WORK,

    /** Beyond the work radius or in another dimension. */
    OUTSIDE
}
