/*
 * Gson model of the banner answer: a Result flag and DataDict.list, whose items each carry an
 * articleId and a pic url. Gson fills the private fields by reflection, and the capitalised field
 * names are the JSON keys.
 */
package com.fenlafen.apkstart.bean;

import java.util.List;

/**
 * The banners of one type (queryBanner): the image and the article it opens.
 */
public class BannerModel {
    private boolean Result;
    private DataDictBean DataDict;

    public boolean isResult() {
        return Result;
    }

    public DataDictBean getDataDict() {
        return DataDict;
    }

    public static class DataDictBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private int articleId;
            private String pic;

            public int getArticleId() {
                return articleId;
            }

            public String getPic() {
                return pic;
            }
        }
    }
}
