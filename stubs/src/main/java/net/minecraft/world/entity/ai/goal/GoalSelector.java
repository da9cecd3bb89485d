// Stand-in for the host game's net.minecraft.world.entity.ai.goal.GoalSelector: goals by priority,
// each flag held by at most one running goal, as in the game (evaluated every tick).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final List<WrappedGoal> availableGoals = new ArrayList<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public GoalSelector() {
    }

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
        // Sorting makes goals stop, start and tick in priority order, while the game keeps
        // insertion order and uses priority only when one goal takes a flag from another.
        availableGoals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    public void removeGoal(Goal goal) {
        for (WrappedGoal wrapped : availableGoals)
            if (wrapped.getGoal() == goal && wrapped.isRunning())
                wrapped.stop();
        availableGoals.removeIf(wrapped -> wrapped.getGoal() == goal);
        lockedFlags.values().removeIf(wrapped -> wrapped.getGoal() == goal);
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals))
            if (filter.test(wrapped.getGoal()))
                removeGoal(wrapped.getGoal());
    }

    private boolean canReplaceAll(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) {
            if (disabledFlags.contains(flag))
                return false;
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder != goal && !holder.canBeReplacedBy(goal))
                return false;
        }
        return true;
    }

    public void tick() {
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.isRunning() && (!wrapped.canContinueToUse() || hasDisabledFlag(wrapped))) {
                wrapped.stop();
                wrapped.getFlags().forEach(lockedFlags::remove);
            }
        }
        for (WrappedGoal wrapped : availableGoals) {
            if (!wrapped.isRunning() && canReplaceAll(wrapped) && wrapped.canUse()) {
                for (Goal.Flag flag : wrapped.getFlags()) {
                    WrappedGoal previous = lockedFlags.get(flag);
                    if (previous != null && previous != wrapped)
                        previous.stop();
                    lockedFlags.put(flag, wrapped);
                }
                wrapped.start();
            }
        }
        tickRunningGoals();
    }

    /**
     * The game's version takes a flag and, when that flag is false, ticks only goals that need an
     * update every tick; this one ticks every running goal.
     */
    public void tickRunningGoals() {
        for (WrappedGoal wrapped : availableGoals)
            if (wrapped.isRunning())
                wrapped.tick();
    }

    private boolean hasDisabledFlag(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags())
            if (disabledFlags.contains(flag))
                return true;
        return false;
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return new java.util.LinkedHashSet<>(availableGoals);
    }

    public List<WrappedGoal> getRunningGoals() {
        return availableGoals.stream().filter(WrappedGoal::isRunning).toList();
    }

    public void disableControlFlag(Goal.Flag flag) {
        disabledFlags.add(flag);
    }

    public void enableControlFlag(Goal.Flag flag) {
        disabledFlags.remove(flag);
    }
}
