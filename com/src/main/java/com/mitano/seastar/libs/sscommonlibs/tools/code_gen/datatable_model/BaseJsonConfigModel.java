/*
 * Collects table column definitions and, in step with them, a map from each column's position to
 * its data key. addItem is the only method that updates both together.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.code_gen.datatable_model;

import com.mitano.seastar.libs.sscommonlibs.tools.CollectionBuilder;
import com.mitano.seastar.libs.sscommonlibs.tools.code_gen.model.BaseModel;

import java.util.List;
import java.util.Map;

/**
 * js 配置文件生成
 */
public class BaseJsonConfigModel extends BaseModel {
    List<DataTableColumnDef> columns = CollectionBuilder.newArrayList();
    Map<Integer, String> keys = CollectionBuilder.newHashMap();



    public void  addItem(String data, String type, String name) {
        // The key uses size() before the add, so it equals the new column's index: the first call
        // stores 0, the second stores 1.
        keys.put(columns.size(), data);
        columns.add(new DataTableColumnDef(type, data, name));
    }


    public static class DataTableColumnDef {
        String type;
        String data;
        String defaultContent;
        String title;
        String name;

        public DataTableColumnDef(String type, String data, String name) {
            // In this short form defaultContent is empty, the data value fills name, and the name
            // argument becomes title.
            this(type, data, "", data, name);
        }
        public DataTableColumnDef(String type, String data, String defaultContent, String name, String title) {
            this.type = type;
            this.data = data;
            this.defaultContent = defaultContent;
            this.name = name;
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getDefaultContent() {
            return defaultContent;
        }

        public void setDefaultContent(String defaultContent) {
            this.defaultContent = defaultContent;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public List<DataTableColumnDef> getColumns() {
        // getColumns and getKeys return the live collections, so changes made through them affect
        // this model.
        return columns;
    }

    public void setColumns(List<DataTableColumnDef> columns) {
        // setColumns and setKeys each replace one collection without touching the other, so
        // positions and keys stay aligned only while both are replaced together.
        this.columns = columns;
    }

    public Map<Integer, String> getKeys() {
        return keys;
    }

    public BaseJsonConfigModel setKeys(Map<Integer, String> keys) {
        this.keys = keys;
        return this;
    }
}
