package com.fenlafen.apkstart.bean;

/**
 * The user of a token (refreshUser). userType: 0 member, 1 shop owner, 2 craftsman.
 */
public class LoginBean {
    private boolean Result;
    private DataDictBean DataDict;

    public boolean isResult() {
        return Result;
    }

    public DataDictBean getDataDict() {
        return DataDict;
    }

    public static class DataDictBean {
        private UserBean user;

        public UserBean getUser() {
            return user;
        }

        public static class UserBean {
            private int userId;
            private String loginName;
            private String userName;
            private String userPhone;
            private String userPhoto;
            private int userType;

            public int getUserId() {
                return userId;
            }

            public String getLoginName() {
                return loginName;
            }

            public String getUserName() {
                return userName;
            }

            public String getUserPhone() {
                return userPhone;
            }

            public String getUserPhoto() {
                return userPhoto;
            }

            public int getUserType() {
                return userType;
            }
        }
    }
}
