/*
 * Holds one mutable static counter, which starts at zero and is shared process-wide.
 */
package dortalia.astdts.core.base;

public final class CodecState {
  public static int count;
}
