/*
 * Holds one page of a listing as a total count and a list of rows, each row being a flat set of
 * document, flow, sender, timing, step and state fields. Both classes are plain mutable holders:
 * each field is written only by its setter and read back unchanged by its getter, with no range,
 * null or consistency checks. Until set, int fields read as 0, and strings and the row list read
 * as null.
 */
package com.fenlafen.apkstart.bean;

import java.util.List;

public class BriefcaseBean {

    /**
     * Kept separate from rows, so it can differ from rows.size(); nothing in this class ties the
     * two together.
     */
    private int total;
    /**
     * Null until setRows runs; getRows returns this same list object, so changes made through it
     * show in the bean.
     */
    private List<RowsBean> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    /**
     * Static, so a row can be created without an outer BriefcaseBean; its fields keep their
     * capitalised names, with standard get/set accessors over them.
     */
    public static class RowsBean {

        private int Id;
        private String DocUrl;
        private String DocName;
        private String DocCode;
        private int FlowId;
        private String FlowName;
        private String SenderName;
        private int SenderId;
        /**
         * SendTime, SendTimeStr and ReceiveTime are stored as plain strings with no parsing or
         * format check, and SentDays is stored on its own rather than worked out from SendTime.
         */
        private String SendTime;
        private int SentDays;
        private String SendTimeStr;
        private int ActepID;
        private String AcStepName;
        private String CurrentExUsersName;
        /**
         * DocState and AcState are raw ints with no constants or range checks here, so an unset
         * field cannot be told apart from a stored 0.
         */
        private int DocState;
        private String ReceiveTime;
        private int AcState;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getDocUrl() {
            return DocUrl;
        }

        public void setDocUrl(String DocUrl) {
            this.DocUrl = DocUrl;
        }

        public String getDocName() {
            return DocName;
        }

        public void setDocName(String DocName) {
            this.DocName = DocName;
        }

        public String getDocCode() {
            return DocCode;
        }

        public void setDocCode(String DocCode) {
            this.DocCode = DocCode;
        }

        public int getFlowId() {
            return FlowId;
        }

        public void setFlowId(int FlowId) {
            this.FlowId = FlowId;
        }

        public String getFlowName() {
            return FlowName;
        }

        public void setFlowName(String FlowName) {
            this.FlowName = FlowName;
        }

        public String getSenderName() {
            return SenderName;
        }

        public void setSenderName(String SenderName) {
            this.SenderName = SenderName;
        }

        public int getSenderId() {
            return SenderId;
        }

        public void setSenderId(int SenderId) {
            this.SenderId = SenderId;
        }

        public String getSendTime() {
            return SendTime;
        }

        public void setSendTime(String SendTime) {
            this.SendTime = SendTime;
        }

        public int getSentDays() {
            return SentDays;
        }

        public void setSentDays(int SentDays) {
            this.SentDays = SentDays;
        }

        public String getSendTimeStr() {
            return SendTimeStr;
        }

        public void setSendTimeStr(String SendTimeStr) {
            this.SendTimeStr = SendTimeStr;
        }

        public int getActepID() {
            return ActepID;
        }

        public void setActepID(int ActepID) {
            this.ActepID = ActepID;
        }

        public String getAcStepName() {
            return AcStepName;
        }

        public void setAcStepName(String AcStepName) {
            this.AcStepName = AcStepName;
        }

        public String getCurrentExUsersName() {
            return CurrentExUsersName;
        }

        public void setCurrentExUsersName(String CurrentExUsersName) {
            this.CurrentExUsersName = CurrentExUsersName;
        }

        public int getDocState() {
            return DocState;
        }

        public void setDocState(int DocState) {
            this.DocState = DocState;
        }

        public String getReceiveTime() {
            return ReceiveTime;
        }

        public void setReceiveTime(String ReceiveTime) {
            this.ReceiveTime = ReceiveTime;
        }

        public int getAcState() {
            return AcState;
        }

        public void setAcState(int AcState) {
            this.AcState = AcState;
        }
    }
}
