package com.mitano.seastar.libs.sscommonlibs.servlet;

import org.springframework.web.util.IntrospectorCleanupListener;

/**
 * 消除由于tomcat加载（热部署机制）时Introspector造成的内存泄露
 * 
 */
public  class CleanUpFilter extends IntrospectorCleanupListener {
}
