/*
 * Holds one process-wide coordinate type that callers read and change through static accessors; it
 * starts as BD09LL.
 */
package com.baidu.mapapi;

public class SDKInitializer {
    private static CoordType coordType = CoordType.BD09LL;

    public static CoordType getCoordType() {
        return coordType;
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
