/*
 * Checks that MapParser turns a JSON object read by Gson's JsonReader into a map of typed
 * DataNodes, and that it refuses a document whose root is not an object. parse swaps single quotes
 * for double quotes so the test JSON needs no escaping.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.json_parser;

import static com.mitano.seastar.libs.sscommonlibs.tools.structure.DataType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.stream.JsonReader;
import com.mitano.seastar.libs.sscommonlibs.tools.structure.DataNode;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MapParserTest {

    static Map<String, DataNode> parse(String json) {
        Parser parser = new MapParser();
        parser.parse(new JsonReader(new StringReader(json.replace('\'', '"'))));
        return parser.readResult();
    }

    @Test
    public void readsANestedObjectIntoTypedNodes() {
        // 7 is typed INTEGER, but 3000000000 exceeds int range and becomes DOUBLE. true is kept as
        // the STRING "true". The null member maps to null yet still counts among the seven keys.
        // The nested object becomes a MAP node and arrays become LIST nodes, even the array nested
        // inside a list.
        Map<String, DataNode> m = parse("{'i':7,'big':3000000000,'d':1.5,'s':'x','t':true,'n':null,'o':{'l':[2,'y',[0.25]]}}");
        assertEquals(INTEGER_TYPE, m.get("i").getType());
        assertEquals(Integer.valueOf(7), m.get("i").getIntValue());
        assertEquals(DOUBLE_TYPE, m.get("big").getType());
        assertEquals(3e9, m.get("big").getDoubleValue(), 0);
        assertEquals(1.5, m.get("d").getDoubleValue(), 0);
        assertEquals("x", m.get("s").getStringValue());
        assertEquals(STRING_TYPE, m.get("t").getType());
        assertEquals("true", m.get("t").getStringValue());
        assertNull(m.get("n"));
        assertEquals(7, m.size());
        assertEquals(MAP_TYPE, m.get("o").getType());
        DataNode l = m.get("o").getMapValue().get("l");
        assertEquals(LIST_TYPE, l.getType());
        List<DataNode> items = l.getListValue();
        assertEquals(Integer.valueOf(2), items.get(0).getIntValue());
        assertEquals(STRING_TYPE, items.get(1).getType());
        assertEquals(0.25, items.get(2).getListValue().get(0).getDoubleValue(), 0);
    }

    @Test(expected = IllegalStateException.class)
    public void refusesADocumentThatIsNotAnObject() {
        // A root array must make parse throw IllegalStateException.
        parse("[1]");
    }
}
