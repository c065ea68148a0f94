/*
 * Reads DataTables server-side request parameters from a string map into a model. The model holds
 * the paging offset, page length, draw counter, and the global search text with its regex flag.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.code_gen.datatable_model;

import java.util.Map;

/**
 * datatable 参数
 */
public class DataTableParamModel {
    int draw;
    int start;
    int length;
    String commonSearch;
    boolean isRegexpSearch;

    /**
     * Private, so instances come only from newInstance.
     */
    private DataTableParamModel() {}

    public static DataTableParamModel newInstance(Map<String, String> params) {
        DataTableParamModel ret = new DataTableParamModel();
        // Integer.parseInt throws NumberFormatException when start, length or draw is absent
        // (null) or not numeric.
        ret.start = Integer.parseInt(params.get("start"));
        ret.length = Integer.parseInt(params.get("length"));
        ret.draw = Integer.parseInt(params.get("draw"));
        ret.commonSearch = params.get("search[value]");
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a missing flag
        // means false.
        ret.isRegexpSearch = Boolean.parseBoolean(params.get("search[regex]"));
        return ret;

    }

    public int getDraw() {
        return draw;
    }

    public DataTableParamModel setDraw(int draw) {
        this.draw = draw;
        return this;
    }

    public int getStart() {
        return start;
    }

    public DataTableParamModel setStart(int start) {
        this.start = start;
        return this;
    }

    public int getLength() {
        return length;
    }

    public DataTableParamModel setLength(int length) {
        this.length = length;
        return this;
    }

    public String getCommonSearch() {
        return commonSearch;
    }

    public DataTableParamModel setCommonSearch(String commonSearch) {
        this.commonSearch = commonSearch;
        return this;
    }
}
