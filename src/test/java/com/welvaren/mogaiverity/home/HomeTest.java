/*
 * Exercises the home model's pure policies using points that differ only along x. HomeAnchor
 * defaults map distance from the centre to a zone, an affinity and an activity limit.
 * HomeReturnPolicy turns a distance and two flags into a decision. BedCompanionPolicy combines
 * owner flags with the permission that HomeAccessPolicy toggles.
 */
package com.welvaren.mogaiverity.home;

import com.welvaren.mogaiverity.core.position.BlockPoint;
import com.welvaren.mogaiverity.core.position.WorldPoint;
import org.junit.jupiter.api.Test;

import static com.welvaren.mogaiverity.home.HomeReturnPolicy.Decision.*;
import static org.junit.jupiter.api.Assertions.*;

class HomeTest {
    /**
     * Every point sits at y 64 and z 0, so its distance from the default centre at x 0 is simply
     * x.
     */
    private static WorldPoint at(String dim, int x) {
        return new WorldPoint(dim, new BlockPoint(x, 64, 0));
    }

    @Test
    void anchorMapsDistanceToZonesAffinityAndActivityLimit() {
        HomeAnchor home = HomeAnchor.defaults(at("overworld", 0));
        assertEquals(HomeZone.CORE, home.zoneOf(at("overworld", 32)));
        assertEquals(HomeZone.LIVING, home.zoneOf(at("overworld", 96)));
        // 192 is still WORK while 193 is OUTSIDE, so the outer zone edge is inclusive.
        assertEquals(HomeZone.WORK, home.zoneOf(at("overworld", 192)));
        assertEquals(HomeZone.OUTSIDE, home.zoneOf(at("overworld", 193)));
        // Another dimension or a null point is OUTSIDE whatever its coordinates.
        assertEquals(HomeZone.OUTSIDE, home.zoneOf(at("nether", 0)));
        assertEquals(HomeZone.OUTSIDE, home.zoneOf(null));
        // 3000 is inside the activity limit and 3001 is not, so the limit is inclusive.
        assertTrue(home.withinActivityLimit(at("overworld", 3000)));
        assertFalse(home.withinActivityLimit(at("overworld", 3001)));
        // The points at 0, 96 and 192 give affinities of 1.0, 0.5 and 0.0.
        assertEquals(1.0, home.homeAffinity(home.center()));
        assertEquals(0.5, home.homeAffinity(at("overworld", 96)), 1e-9);
        assertEquals(0.0, home.homeAffinity(at("overworld", 192)));
        // withEntrance takes a bare BlockPoint, and entrance() returns it paired with the anchor's
        // dimension.
        assertEquals(at("overworld", 1), home.withEntrance(new BlockPoint(1, 64, 0)).entrance().orElseThrow());
    }

    @Test
    void returnAndBedPoliciesFollowTimeOfDayDistanceAndAccess() {
        HomeReturnPolicy p = HomeReturnPolicy.defaults();
        assertEquals(KEEP_WORKING, p.decide(1000, false, false));
        // At 128 the first flag gives RETURN_HOME_NOW and the second gives START_RETURNING_HOME.
        // At 200 the first flag and at 257 the second switch to SEEK_LOCAL_SHELTER, so 256 is the
        // last distance the second flag still heads home.
        assertEquals(RETURN_HOME_NOW, p.decide(128, true, false));
        assertEquals(START_RETURNING_HOME, p.decide(128, false, true));
        assertEquals(START_RETURNING_HOME, p.decide(256, false, true));
        assertEquals(SEEK_LOCAL_SHELTER, p.decide(200, true, false));
        assertEquals(SEEK_LOCAL_SHELTER, p.decide(257, false, true));
        HomeAccessPolicy access = HomeAccessPolicy.defaults();
        assertTrue(BedCompanionPolicy.shouldJoinOwner(true, true, access.allowPlayerHome(), false));
        // denyPlayerHome and allowPlayerHomeAgain return changed policies, and the denied
        // permission blocks joining.
        assertFalse(BedCompanionPolicy.shouldJoinOwner(true, true, access.denyPlayerHome().allowPlayerHome(), false));
        assertTrue(access.denyPlayerHome().allowPlayerHomeAgain().allowPlayerHome());
        // Setting the fourth flag or clearing the second also keeps the companion from joining the
        // owner.
        assertFalse(BedCompanionPolicy.shouldJoinOwner(true, true, true, true));
        assertFalse(BedCompanionPolicy.shouldJoinOwner(true, false, true, false));
    }
}
