/*
 * Holds a boxed Long id, which may be null, and a name; both have getters and setters for UserDao
 * to use.
 */
package com.fenlafen.apkstart.bean;

/**
 * greenDAO entity of tb_user, read and written by UserDao.
 */
public class User {
    private Long id;
    private String name;

    public User(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
