/*
 * Lists five home activities as plain constants without fields or methods.
 */
package com.welvaren.mogaiverity.home;

public enum HomeActivity {
    WANDER_INDOORS,
    OPEN_DOORS,
    USE_STORAGE,
    PLACE_LIGHT,
    REST_NEAR_OWNER_BED
}
