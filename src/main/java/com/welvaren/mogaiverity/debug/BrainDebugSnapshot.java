/*
 * Immutable bundle of a brain's debug state: life state, permitted action categories, goal and
 * task leases, and goal and task decision traces; the Optional accessors let callers treat missing
 * pieces as empty.
 */
package com.welvaren.mogaiverity.debug;

import com.welvaren.mogaiverity.autonomy.TaskLease;
import com.welvaren.mogaiverity.progression.ProgressGoalLease;
import com.welvaren.mogaiverity.state.BallActionCategory;
import com.welvaren.mogaiverity.state.BallLifeState;

import java.util.Optional;
import java.util.Set;

public record BrainDebugSnapshot(
  BallLifeState lifeState,
  Set<BallActionCategory> allowedCategories,
  ProgressGoalLease mainGoal,
  TaskLease currentTask,
  DecisionTrace goalTrace,
  DecisionTrace taskTrace
) {
  public BrainDebugSnapshot {
    // Null becomes an empty set, and any other set is copied unmodifiable, so later changes to the
    // caller's set don't show here.
    allowedCategories = allowedCategories == null ? Set.of() : Set.copyOf(allowedCategories);
  }

  public Optional<ProgressGoalLease> mainGoalOptional() {
    return Optional.ofNullable(mainGoal);
  }

  public Optional<TaskLease> currentTaskOptional() {
    return Optional.ofNullable(currentTask);
  }

  public Optional<DecisionTrace> goalTraceOptional() {
    return Optional.ofNullable(goalTrace);
  }

  public Optional<DecisionTrace> taskTraceOptional() {
    return Optional.ofNullable(taskTrace);
  }
}
