/*
 * A no-argument action with no result, run and guarded by SaveFailCatcher.
 */
package eps.focuspro.database;

@FunctionalInterface
@Deprecated
public interface SaveExecution { void doIt(); }
