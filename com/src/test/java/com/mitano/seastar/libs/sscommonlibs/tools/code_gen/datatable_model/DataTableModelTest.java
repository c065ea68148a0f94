/*
 * Checks two things. DataTableParamModel.newInstance must parse start, length, draw and
 * search[value] from a request parameter map. BaseJsonConfigModel.addItem must grow its key and
 * column lists together.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.code_gen.datatable_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DataTableModelTest {

    @Test
    public void paramModelReadsTheRequest() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("start", "20");
        params.put("length", "10");
        params.put("draw", "3");
        params.put("search[value]", "abc");
        DataTableParamModel model = DataTableParamModel.newInstance(params);
        assertEquals(20, model.getStart());
        assertEquals(10, model.getLength());
        assertEquals(3, model.getDraw());
        assertEquals("abc", model.getCommonSearch());
        assertFalse(model.isRegexpSearch);

        // With draw gone, newInstance must throw NumberFormatException, so a missing numeric
        // parameter fails instead of getting a default.
        params.remove("draw");
        try {
            DataTableParamModel.newInstance(params);
            throw new AssertionError("a missing number is refused");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void addItemKeepsKeysInStepWithColumns() {
        BaseJsonConfigModel model = new BaseJsonConfigModel();
        model.addItem("id", "num", "Id");
        model.addItem("name", "string", "Name");
        assertEquals(2, model.getColumns().size());
        for (int i = 0; i < 2; i++) {
            // Each column's data name must equal the key at the same index, so keys follow addItem
            // order.
            assertEquals(model.getColumns().get(i).getData(), model.getKeys().get(i));
        }
        assertEquals("name", model.getKeys().get(1));
    }
}
