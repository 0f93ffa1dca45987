/*
 * Pins the exact text of the brain debug dump. The formatter writes state, allowed categories,
 * goal lease and task on separate lines, then a trace header and one line for each candidate. The
 * first case shows candidates sorted by score, best first. The second shows the fallbacks used for
 * null fields.
 */
package com.welvaren.mogaiverity.debug;

import com.welvaren.mogaiverity.progression.ProgressGoalLease;
import com.welvaren.mogaiverity.progression.ProgressGoalType;
import com.welvaren.mogaiverity.state.BallActionCategory;
import com.welvaren.mogaiverity.state.BallLifeState;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class BrainDebugFormatterTest {
    @Test
    void formatsStateLeasesAndTraceCandidatesBestFirst() {
        // The lower-scored candidate is listed first, so the expected output proves the formatter
        // sorts rather than keeping input order.
        DecisionTrace trace = new DecisionTrace("goal", 5, "select-goal", "wood", 0, 1, List.of(
            new DecisionCandidateDebug("MAKE_STORAGE", "chest", 1.0, false, "infeasible"),
            new DecisionCandidateDebug("GATHER_WOOD", "wood", 3.0, true, "")));
        BrainDebugSnapshot s = new BrainDebugSnapshot(BallLifeState.FOLLOW_LOCAL, Set.of(BallActionCategory.TRADE),
            new ProgressGoalLease(ProgressGoalType.GATHER_WOOD, "wood", 5), null, trace, null);
        // Scores print with two decimals (3.0 becomes 3.00). An empty reason adds nothing to the
        // line, and a null task prints as "-".
        assertEquals("state=FOLLOW_LOCAL\nallowed=[TRADE]\ngoal=GATHER_WOOD:wood\ntask=-\n"
            + "[goal] select-goal selected=wood noProgress=0 failures=1\n"
            + "  GATHER_WOOD:wood score=3.00 eligible=true\n"
            + "  MAKE_STORAGE:chest score=1.00 eligible=false infeasible\n", BrainDebugFormatter.format(s));
        // A null allowed set prints as "[]", a null selection as "-", and a null candidate list
        // adds no lines after the header.
        assertEquals("state=INDEPENDENT_HOME\nallowed=[]\ngoal=-\ntask=-\n[task] no-candidates selected=- noProgress=0 failures=0\n",
            BrainDebugFormatter.format(new BrainDebugSnapshot(BallLifeState.INDEPENDENT_HOME, null, null, null, null,
                new DecisionTrace("task", 0, "no-candidates", null, 0, 0, null))));
    }
}
