/*
 * Gson model of the posts list: DataDict.data.list, whose posts each hold an author id, name,
 * photo, text, picture list, zan and comment counts, creation time, and the star and talk flags.
 * Unlike the other list models it has no Result field, so success can only be judged by DataDict
 * being present. zan and star have setters, so one post can be changed in place without reloading
 * the list.
 */
package com.fenlafen.apkstart.bean;

import java.util.List;

/**
 * The user posts list (queryShowList); star and talk are the caller's like and comment state.
 */
public class UserShow {
    /**
     * Null when the answer lacks DataDict; there is no Result flag to check first.
     */
    private DataDictBean DataDict;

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
                private int uid;
                private String name;
                private String userpic;
                private String content;
                /**
                 * Gson fills this from a JSON array of strings.
                 */
                private List<String> piclist;
                private int zan;
                private int comment;
                private long createtime;
                private boolean star;
                private boolean talk;

                public int getId() {
                    return id;
                }

                public int getUid() {
                    return uid;
                }

                public String getName() {
                    return name;
                }

                public String getUserpic() {
                    return userpic;
                }

                public String getContent() {
                    return content;
                }

                public List<String> getPiclist() {
                    return piclist;
                }

                public int getZan() {
                    return zan;
                }

                /**
                 * Together with setStar, this lets a screen change one listed post after a like
                 * toggle without reloading.
                 */
                public void setZan(int zan) {
                    this.zan = zan;
                }

                public int getComment() {
                    return comment;
                }

                public long getCreatetime() {
                    return createtime;
                }

                public boolean isStar() {
                    return star;
                }

                public void setStar(boolean star) {
                    this.star = star;
                }

                /**
                 * talk has no setter and stays as the server sent it.
                 */
                public boolean isTalk() {
                    return talk;
                }
            }
        }
    }
}
