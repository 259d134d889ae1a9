/*
 * Gson model of the login and refresh answers: Result, an Info message and DataDict, which holds
 * the token and the user. The private fields are filled by reflection, so each field name must
 * match its JSON key exactly; a renamed field simply stays at its default.
 */
package com.fenlafen.apkstart.bean;

/**
 * The user of a login or of a token (refreshUser); a login also gives the token. userType: 0 member, 1 shop owner, 2 craftsman.
 */
public class LoginBean {
    private boolean Result;
    /**
     * The text LoginActivity toasts when Result is false.
     */
    private String Info;
    private DataDictBean DataDict;

    public boolean isResult() {
        return Result;
    }

    public String getInfo() {
        return Info;
    }

    public DataDictBean getDataDict() {
        return DataDict;
    }

    public static class DataDictBean {
        private UserBean user;
        private String token;

        public UserBean getUser() {
            return user;
        }

        public String getToken() {
            return token;
        }

        public static class UserBean {
            private int userId;
            private String loginName;
            private String userName;
            /**
             * May be null or empty; LoginActivity stores it only when it has text.
             */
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
