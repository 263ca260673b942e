/*
 * Stand-in for the toolkit's SimpleCanceller; the caller's implementation does the work.
 */
package beldetia.marvin.modelling.util;

public interface SimpleCanceller {

    boolean isCancelled();
}
