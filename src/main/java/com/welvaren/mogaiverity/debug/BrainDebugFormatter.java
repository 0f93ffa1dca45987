/*
 * Renders a brain debug snapshot as newline-terminated text: header lines for life state, allowed
 * categories, goal and task, then each present decision trace with its candidates ranked by
 * descending score.
 */
package com.welvaren.mogaiverity.debug;

import java.util.Comparator;
import java.util.stream.Collectors;

public final class BrainDebugFormatter {
  private BrainDebugFormatter() {
  }

  public static String format(BrainDebugSnapshot s) {
    StringBuilder out = new StringBuilder();
    out.append("state=").append(s.lifeState()).append('\n');
    out.append("allowed=").append(s.allowedCategories()).append('\n');
    // An absent goal or task prints as a dash, e.g. goal=-.
    out.append("goal=").append(s.mainGoalOptional().map(g -> g.type() + ":" + g.key()).orElse("-")).append('\n');
    out.append("task=").append(s.currentTaskOptional().map(t -> t.type() + ":" + t.key()).orElse("-")).append('\n');

    // The goal trace is written before the task trace, and an absent trace adds nothing.
    s.goalTraceOptional().ifPresent(t -> appendTrace(out, t));
    s.taskTraceOptional().ifPresent(t -> appendTrace(out, t));
    return out.toString();
  }

  private static void appendTrace(StringBuilder out, DecisionTrace trace) {
    out.append('[').append(trace.layer()).append("] ").append(trace.outcome())
      .append(" selected=").append(trace.selectedKey())
      .append(" noProgress=").append(trace.noProgressTicks())
      .append(" failures=").append(trace.consecutiveFailures()).append('\n');

    String candidates = trace.candidates().stream()
      .sorted(Comparator.comparingDouble(DecisionCandidateDebug::score).reversed())
      .map(c -> "  " + c.kind() + ":" + c.key() + " score=" + String.format("%.2f", c.score())
        + " eligible=" + c.eligible() + (c.note().isBlank() ? "" : " " + c.note()))
      .collect(Collectors.joining("\n"));
    // An empty candidate list joins to an empty string, so no blank line is added.
    if (!candidates.isBlank()) {
      out.append(candidates).append('\n');
    }
  }
}
