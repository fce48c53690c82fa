/*
 * Empty final class with no members or attribute resource identifiers.
 */
package com.gmail.heagoo.apkpermremover.res;

public final class AttrRes {}
