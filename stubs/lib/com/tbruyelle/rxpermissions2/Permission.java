// Stand-in for the RxPermissions 2 library (not served here): the permission result type.
package com.tbruyelle.rxpermissions2;

/**
 * Unlike the library's class, this has no shouldShowRequestPermissionRationale field.
 */
public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
