package com.velbevan.httpmanagerv2.model;

import java.util.List;

/**
 * Reply of home/recommendBrandList: the brands shown on the mall's first page.
 */
public class BrandList {
    public List<Data> data;

    public static class Data {
        public int id;
        public String name;
        public String logo;

        @Override
        public String toString() {
            return name;
        }
    }
}
