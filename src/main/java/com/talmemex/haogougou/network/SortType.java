/*
 * Integer codes 0 to 2 naming three sort orders.
 */
package com.talmemex.haogougou.network;

public class SortType {
    public static final int DISTANCE = 0;
    public static final int COMMENT = 1;
    public static final int YOUHUI = 2;
}
