/*
 * Holds one mutable static flag, which stays false until assigned.
 */
package dortalia.astdts.codec;

public final class CodecConfig {
  public static boolean enabled;
}
