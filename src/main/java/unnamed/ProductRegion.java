/*
 * Enumerates the three product regions; their ordinal order is CAFE, MOOT, NNG.
 */
package unnamed;

public enum ProductRegion {
  CAFE,
  MOOT,
  NNG
}
