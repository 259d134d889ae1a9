/*
 * Holds an outcome as four plain fields, a boolean flag, an info string, an int code and a content
 * string, each read and written through its accessor with no checks.
 */
package com.fenlafen.apkstart.bean;

public class ResultBean {

    private boolean Result;
    private String Info;
    private int Code;
    private String Content;

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean Result) {
        this.Result = Result;
    }

    public String getInfo() {
        return Info;
    }

    public void setInfo(String Info) {
        this.Info = Info;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }
}
