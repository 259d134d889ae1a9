/*
 * Gson model of a masters page: Result, and DataDict.data.list, whose items each hold a shop id,
 * user name, photo, shop address, distance and createTime. There are only getters, since Gson sets
 * the fields by reflection.
 */
package com.fenlafen.apkstart.bean;

import java.util.List;

/**
 * One page of the masters list (queryMasterList); the JSON keys are the field names.
 */
public class MasterModel {
    private boolean Result;
    private DataDictBean DataDict;

    public boolean isResult() {
        return Result;
    }

    public DataDictBean getDataDict() {
        return DataDict;
    }

    public static class DataDictBean {
        /**
         * The DataDict.data.list nesting must match the JSON; when a level is absent, the getter
         * for it returns null.
         */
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
                private int shopId;
                private String userName;
                private String userPhoto;
                private String shopAddress;
                private int distance;
                /**
                 * A long keeps values beyond the int range.
                 */
                private long createTime;

                public int getShopId() {
                    return shopId;
                }

                public String getUserName() {
                    return userName;
                }

                public String getUserPhoto() {
                    return userPhoto;
                }

                public String getShopAddress() {
                    return shopAddress;
                }

                public int getDistance() {
                    return distance;
                }

                public long getCreateTime() {
                    return createTime;
                }
            }
        }
    }
}
