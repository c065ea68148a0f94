/*
 * Declares a JSON parser: parse reads from a Gson JsonReader, and readResult returns DataNode
 * values keyed by string.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.json_parser;

import com.mitano.seastar.libs.sscommonlibs.tools.structure.DataNode;
import com.google.gson.stream.JsonReader;

import java.util.Map;

public interface Parser {
	public void parse(JsonReader rd);
	public Map<String,DataNode> readResult();
}
