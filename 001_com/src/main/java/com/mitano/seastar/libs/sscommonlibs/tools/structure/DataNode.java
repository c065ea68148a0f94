package com.mitano.seastar.libs.sscommonlibs.tools.structure;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class DataNode {

	private DataType type;
	private Integer intValue;
	private Double doubleValue;
	private Date dateValue;
	private String stringValue;
	/**
	 * mapValue and listValue hold child nodes, so nodes can nest into trees.
	 */
	private Map<String, DataNode> mapValue;
	private List<DataNode> listValue;
}
