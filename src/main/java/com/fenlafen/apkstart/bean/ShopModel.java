/*
 * Gson model of a shops page: Result, and DataDict.data.list of shops, each with id, name,
 * description, picture url, and product and comment counts. The all-lower-case field names are the
 * JSON keys, and there are only getters.
 */
package com.fenlafen.apkstart.bean;

import java.util.List;

/**
 * One page of the shops list (queryShop).
 */
public class ShopModel {
    private boolean Result;
    private DataDictBean DataDict;

    public boolean isResult() {
        return Result;
    }

    public DataDictBean getDataDict() {
        return DataDict;
    }

    public static class DataDictBean {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private List<ListBean> list;

            public List<ListBean> getList() {
                return list;
            }

            public static class ListBean {
                private int id;
                private String shopname;
                private String shopdesc;
                private String shoppic;
                /**
                 * Counts arrive as JSON numbers and are held as int.
                 */
                private int prodqty;
                private int commentqty;

                public int getId() {
                    return id;
                }

                public String getShopname() {
                    return shopname;
                }

                public String getShopdesc() {
                    return shopdesc;
                }

                public String getShoppic() {
                    return shoppic;
                }

                public int getProdqty() {
                    return prodqty;
                }

                public int getCommentqty() {
                    return commentqty;
                }
            }
        }
    }
}
