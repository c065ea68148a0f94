/*
 * Declares an enum without constants, so it has no values to use.
 */
package com.mitano.seastar.libs.sscommonlibs.tools._base;

public enum Api {

}
