/*
 * Declares an empty interface with no methods for types to implement.
 */
package com.mitano.seastar.libs.sscommonlibs.tools._base;

public interface GenericHelper {
}
