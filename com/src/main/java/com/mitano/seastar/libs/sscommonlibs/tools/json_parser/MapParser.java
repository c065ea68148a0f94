/*
 * Turns one JSON object from a Gson JsonReader into an ordered map of DataNode trees. parse calls
 * readMap, which reads each name and hands its value to readNode. readNode recurses into readMap
 * for nested objects and into itself for array elements, so the whole object is read in one pass.
 * The finished map is kept in result for readResult.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.json_parser;

import com.mitano.seastar.libs.sscommonlibs.tools.structure.DataNode;
import com.mitano.seastar.libs.sscommonlibs.tools.structure.DataType;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapParser implements Parser {

	/**
	 * Null until parse first completes; each later successful call replaces it.
	 */
	Map<String, DataNode> result;

	/**
	 * Reads one JSON object; anything else fails with the reader's own error.
	 */
	@Override
	public void parse(JsonReader rd) {
		try {
			result = readMap(rd);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	@Override
	public Map<String, DataNode> readResult() {
		return result;
	}

	static Map<String, DataNode> readMap(JsonReader rd) throws IOException {
		// LinkedHashMap keeps keys in document order; a repeated key keeps its first position but
		// takes the last value.
		Map<String, DataNode> map = new LinkedHashMap<String, DataNode>();
		rd.beginObject();
		while (rd.hasNext()) {
			String name = rd.nextName();
			map.put(name, readNode(rd));
		}
		rd.endObject();
		return map;
	}

	/**
	 * A JSON null gives null; true and false, which DataType has no type for, give their text.
	 */
	static DataNode readNode(JsonReader rd) throws IOException {
		DataNode node = new DataNode();
		switch (rd.peek()) {
		case BEGIN_OBJECT:
			return node.setType(DataType.MAP_TYPE).setMapValue(readMap(rd));
		case BEGIN_ARRAY:
			List<DataNode> list = new ArrayList<DataNode>();
			rd.beginArray();
			while (rd.hasNext()) {
				list.add(readNode(rd));
			}
			rd.endArray();
			return node.setType(DataType.LIST_TYPE).setListValue(list);
		case NUMBER:
			// The text goes through BigDecimal so whole values stay exact: 7 and 3.0 become
			// INTEGER_TYPE 7 and 3, while 2.5 or 3000000000, which intValueExact rejects, become
			// DOUBLE_TYPE.
			BigDecimal number = new BigDecimal(rd.nextString());
			try {
				return node.setType(DataType.INTEGER_TYPE).setIntValue(number.intValueExact());
			} catch (ArithmeticException ex) {
				return node.setType(DataType.DOUBLE_TYPE).setDoubleValue(number.doubleValue());
			}
		case BOOLEAN:
			return node.setType(DataType.STRING_TYPE).setStringValue(String.valueOf(rd.nextBoolean()));
		case NULL:
			rd.nextNull();
			return null;
		default:
			return node.setType(DataType.STRING_TYPE).setStringValue(rd.nextString());
		}
	}
}
