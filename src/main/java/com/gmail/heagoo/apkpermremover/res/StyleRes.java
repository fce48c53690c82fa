/*
 * Holds a single style resource identifier constant for the app theme.
 */
package com.gmail.heagoo.apkpermremover.res;

public final class StyleRes {
    public static final int appTheme = 2131230722;
}
