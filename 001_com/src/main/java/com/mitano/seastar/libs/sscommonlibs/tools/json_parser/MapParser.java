package com.mitano.seastar.libs.sscommonlibs.tools.json_parser;

import com.mitano.seastar.libs.sscommonlibs.tools.structure.DataNode;
import com.google.gson.stream.JsonReader;

import java.util.Map;

public class MapParser implements Parser {

	@Override
	public void parse(JsonReader rd) {
		
	}

	@Override
	public Map<String, DataNode> readResult() {
		return null;
	}

}
