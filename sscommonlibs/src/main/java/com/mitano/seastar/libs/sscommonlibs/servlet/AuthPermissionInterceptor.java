/*
 * Declares an empty class with no fields or methods.
 */
package com.mitano.seastar.libs.sscommonlibs.servlet;

public class AuthPermissionInterceptor {
}
