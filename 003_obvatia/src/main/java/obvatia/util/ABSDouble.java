/*
 * Immutable value that carries its display precision. Sorting compares only the double, while
 * toString rounds it half-up to the given number of decimals, and can print a blank for zero.
 */
package obvatia.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A number shown in a grid cell with a fixed number of decimals.
 */
public class ABSDouble implements Comparable<ABSDouble> {

  private final double value;
  private final int decimals;
  private final boolean blankWhenZero;

  public ABSDouble(double value, int decimals, boolean blankWhenZero) {
    this.value = value;
    this.decimals = decimals;
    this.blankWhenZero = blankWhenZero;
  }

  public double getValue() {
    return value;
  }

  public int getDecimals() {
    return decimals;
  }

  @Override
  public int compareTo(ABSDouble o) {
    // Decimals and the blank flag are ignored, so 1.5 with 0 decimals sorts equal to 1.5 with 2
    // decimals.
    return Double.compare(value, o.value);
  }

  @Override
  public String toString() {
    // Negative zero also equals 0, so -0.0 prints blank as well.
    if (blankWhenZero && value == 0)
      return "";
    // BigDecimal.valueOf uses the double's shortest decimal form, so 2.345 with 2 decimals gives
    // 2.35; a negative decimal count is treated as 0, so 7.6 gives 8.
    return BigDecimal.valueOf(value).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP).toPlainString();
  }
}
