/*
 * Enumerates seven value kinds: integer, double, date, string, map, list and class.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.structure;

public enum DataType {
	INTEGER_TYPE,DOUBLE_TYPE,DATE_TYPE,STRING_TYPE,MAP_TYPE,LIST_TYPE,CLASS_TYPE
}
