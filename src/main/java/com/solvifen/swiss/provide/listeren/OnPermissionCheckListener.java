/*
 * PermissionChecker calls it on the main thread; messageError is empty when nothing threw.
 */
package com.solvifen.swiss.provide.listeren;

public interface OnPermissionCheckListener {
    void onPermissionCheck(boolean support, String message, String messageError);
}
