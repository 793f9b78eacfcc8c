// Stand-in for XXPermissions (com.hjq.permissions): OnPermission, told what was granted and denied.
package com.hjq.permissions;

import java.util.List;

/**
 * hasPermission gets the granted permissions (isAll when every requested one is granted);
 * noPermission gets the denied ones (quick when one of them can no longer be asked for, so only
 * the settings screen can grant it).
 */
public interface OnPermission {

    void hasPermission(List<String> granted, boolean isAll);

    void noPermission(List<String> denied, boolean quick);
}
