/*
 * Gson model of an orders page: Result, and DataDict.data.list of orders, each with type, title,
 * picture, owner name, address, distance, creation time and favoriteId. favoriteId is the only
 * field with a setter, so a listed order can be updated in place without reloading the page.
 */
package com.fenlafen.apkstart.bean;

import java.util.List;

/**
 * One page of the orders list (queryOrder); favoriteId is the caller's favourite of the order, 0 when none.
 */
public class OrderModel {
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
                private int typeid;
                private String title;
                private String pic;
                private String ownername;
                private String address;
                private int distance;
                /**
                 * The key is the lower-case createtime, unlike MasterModel's createTime; each
                 * field name must match its JSON key exactly.
                 */
                private long createtime;
                private int favoriteId;

                public int getId() {
                    return id;
                }

                public int getTypeid() {
                    return typeid;
                }

                public String getTitle() {
                    return title;
                }

                public String getPic() {
                    return pic;
                }

                public String getOwnername() {
                    return ownername;
                }

                public String getAddress() {
                    return address;
                }

                public int getDistance() {
                    return distance;
                }

                public long getCreatetime() {
                    return createtime;
                }

                public int getFavoriteId() {
                    return favoriteId;
                }

                /**
                 * The one mutable field; e.g. it can be set to 0 when a favourite is cancelled,
                 * which follows the class rule that 0 means none.
                 */
                public void setFavoriteId(int favoriteId) {
                    this.favoriteId = favoriteId;
                }
            }
        }
    }
}
