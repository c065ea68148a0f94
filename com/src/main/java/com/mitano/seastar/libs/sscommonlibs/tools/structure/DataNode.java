/*
 * Holds one value of a parsed tree, tagged with a DataType, with one field for each kind of value.
 * Setters return the node itself, so a caller can set the type and the value in one chained
 * expression, as MapParser does.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.structure;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class DataNode {

	private DataType type;
	/**
	 * Boxed, so an unset value reads as null rather than 0.
	 */
	private Integer intValue;
	private Double doubleValue;
	private Date dateValue;
	private String stringValue;
	/**
	 * mapValue and listValue hold child nodes, so nodes can nest into trees.
	 */
	private Map<String, DataNode> mapValue;
	private List<DataNode> listValue;

	public DataType getType() {
		return type;
	}

	/**
	 * Setting the type neither clears nor checks the value fields, so the caller must set the
	 * field that matches it.
	 */
	public DataNode setType(DataType type) {
		this.type = type;
		return this;
	}

	public Integer getIntValue() {
		return intValue;
	}

	public DataNode setIntValue(Integer intValue) {
		this.intValue = intValue;
		return this;
	}

	public Double getDoubleValue() {
		return doubleValue;
	}

	public DataNode setDoubleValue(Double doubleValue) {
		this.doubleValue = doubleValue;
		return this;
	}

	public String getStringValue() {
		return stringValue;
	}

	public DataNode setStringValue(String stringValue) {
		this.stringValue = stringValue;
		return this;
	}

	public Map<String, DataNode> getMapValue() {
		return mapValue;
	}

	public DataNode setMapValue(Map<String, DataNode> mapValue) {
		this.mapValue = mapValue;
		return this;
	}

	public List<DataNode> getListValue() {
		return listValue;
	}

	public DataNode setListValue(List<DataNode> listValue) {
		this.listValue = listValue;
		return this;
	}
}
