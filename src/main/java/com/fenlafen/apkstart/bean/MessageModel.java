/*
 * Gson model of the latest-message answer: Result, and DataDict.data with the message's id and
 * msgTitle.
 */
package com.fenlafen.apkstart.bean;

/**
 * The newest message (queryMessage), shown as the notice line.
 */
public class MessageModel {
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
         * Null when the JSON has no data object, so check it before calling getMsgTitle.
         */
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private int id;
            private String msgTitle;

            public int getId() {
                return id;
            }

            public String getMsgTitle() {
                return msgTitle;
            }
        }
    }
}
