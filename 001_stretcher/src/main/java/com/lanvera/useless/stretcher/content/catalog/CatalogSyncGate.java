package com.lanvera.useless.stretcher.content.catalog;

/**
 * State machine that reports readiness once recipes and tags have arrived for the current
 * manager and connection, JEI is ready and a quiet window has elapsed since the last change.
 */
public final class CatalogSyncGate {
  private Object manager;
  private Object connection;
  private boolean recipes;
  private boolean tags;
  private long revision;
  private long quietAfter;
  private final int quietTicks;

  public CatalogSyncGate(int quietTicks) {
    this.quietTicks = quietTicks;
  }

  /**
   * Identity is compared by reference. Returns true only on a change, and each change bumps the
   * revision and restarts the quiet window.
   */
  public boolean observe(Object manager, Object connection, long now) {
    if (this.manager == manager && this.connection == connection) {
      return false;
    }
    // The same manager seen first without a connection and then with one is a
    // single owner, so partial recipe/tag evidence is kept.
    boolean sameOwner =
        this.manager == manager && manager != null && this.connection == null;
    this.manager = manager;
    this.connection = connection;
    if (!sameOwner) {
      recipes = false;
      tags = false;
    }
    revision++;
    quietAfter = now + quietTicks;
    return true;
  }

  public void recipes(Object manager, Object connection, long now) {
    // observe runs first so that a new owner clears the old flags before recipes is set. In the
    // reverse order the flag would be wiped.
    observe(manager, connection, now);
    recipes = true;
    changed(now);
  }

  /**
   * Tags carry no owner, so they count for whichever owner is current, and a later owner change
   * clears them.
   */
  public void tags(long now) {
    tags = true;
    changed(now);
  }

  private void changed(long now) {
    revision++;
    quietAfter = now + quietTicks;
  }

  /**
   * Ready from tick quietAfter onward. For example, a change at tick 100 with quietTicks 20
   * becomes ready at 120.
   */
  public boolean ready(Object candidateManager, Object candidateConnection, long now, boolean jeiReady) {
    return candidateManager != null
        && candidateConnection != null
        && manager == candidateManager
        && connection == candidateConnection
        && recipes
        && tags
        && jeiReady
        && now >= quietAfter;
  }

  public long revision() {
    return revision;
  }

  /**
   * Reports the first unmet condition in ready()'s order. owner-tick means only the owner identity
   * match can still be failing.
   */
  public String waitingFor(long now, boolean jeiReady) {
    if (!recipes) return "recipe-packet";
    if (!tags) return "tag-packet";
    if (!jeiReady) return "jei-runtime";
    if (now < quietAfter) return "sync-quiet-window";
    return "owner-tick";
  }

  /**
   * The revision still advances, so anything keyed to the old revision sees a change.
   */
  public void reset(long now) {
    manager = null;
    connection = null;
    recipes = false;
    tags = false;
    revision++;
    quietAfter = now + quietTicks;
  }
}
