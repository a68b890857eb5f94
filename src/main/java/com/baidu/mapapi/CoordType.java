/*
 * Two coordinate systems a location can be given in: GCJ02 and BD09LL.
 */
package com.baidu.mapapi;

public enum CoordType {
    GCJ02,
    BD09LL
}
