/*
 * Rounds an integer quotient up by dividing in double arithmetic, through one shared instance.
 */
package com.bramerel.map.mapxusmap;

public final class CeilingDivider {
    public static final CeilingDivider instance = new CeilingDivider();

    public int ceilDivide(int base, int divisor) {
        // The division runs in double so the fraction survives before rounding up, for example 7 /
        // 2 gives 3.5 and then 4; a zero divisor gives infinity, which the int cast turns into
        // Integer.MAX_VALUE.
        return (int)Math.ceil(base * 1.0 / divisor);
    }
}
