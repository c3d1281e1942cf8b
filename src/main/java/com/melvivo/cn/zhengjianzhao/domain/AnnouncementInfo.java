/*
 * Wraps a response envelope (an int code, a message string and one Announcement record) as a
 * mutable holder whose public fields are also reached through getter/setter pairs that read and
 * write them directly. Announcement is a non-static inner class, so each instance is tied to an
 * enclosing AnnouncementInfo and must be built through one, as outer.new Announcement(...).
 * Neither class validates its input or keeps state beyond its own fields. The outer toString nests
 * the inner one through the value field.
 */
package com.melvivo.cn.zhengjianzhao.domain;

public class AnnouncementInfo {

    /**
     * Stored exactly as given; nothing here checks or interprets particular codes, so any meaning
     * they carry lives with the callers.
     */
    public int code;
    public String message;
    /**
     * May be null; toString then prints "value=null" through string concatenation rather than
     * throwing.
     */
    public Announcement value;

    /**
     * Stores all three arguments as given, with no null checks.
     */
    public AnnouncementInfo(int code, String message, Announcement value) {
        this.code = code;
        this.message = message;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Announcement getValue() {
        return value;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setValue(Announcement value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Wraps the String field in single quotes but leaves code and value unquoted; a null
        // message appears as 'null'.
        return "AnnouncementInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", value=" + value +
                '}';
    }

    /**
     * As a non-static inner class it holds a hidden reference to the AnnouncementInfo that created
     * it. Making it static would change how every instance must be constructed.
     */
    public class Announcement {
        public long id;
        public long userId;
        public String targetType;
        public String url;
        /**
         * startTime and endTime are plain longs with no ordering check, so an endTime earlier than
         * startTime is stored unchanged.
         */
        public long startTime;
        public long endTime;
        public long targetId;
        public String  content;
        public long createdTime;
        public long updatedTime;

        /**
         * Takes ten positional arguments with runs of adjacent longs (startTime, endTime,
         * targetId, createdTime, updatedTime). Swapping two of them compiles silently and only
         * shows up as wrong data.
         */
        public Announcement(long id, long userId, String targetType, String url, long startTime, long endTime, long targetId, String content, long createdTime, long updatedTime) {
            this.id = id;
            this.userId = userId;
            this.targetType = targetType;
            this.url = url;
            this.startTime = startTime;
            this.endTime = endTime;
            this.targetId = targetId;
            this.content = content;
            this.createdTime = createdTime;
            this.updatedTime = updatedTime;
        }

        public String getContent() {
            return content;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getId() {
            return id;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getTargetId() {
            return targetId;
        }

        public String getTargetType() {
            return targetType;
        }

        public long getUpdatedTime() {
            return updatedTime;
        }

        public String getUrl() {
            return url;
        }

        public long getUserId() {
            return userId;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setTargetId(long targetId) {
            this.targetId = targetId;
        }

        public void setTargetType(String targetType) {
            this.targetType = targetType;
        }

        public void setUpdatedTime(long updatedTime) {
            this.updatedTime = updatedTime;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        @Override
        public String toString() {
            // Emits every field in declaration order and quotes the three String fields.
            return "Announcement{" +
                    "id=" + id +
                    ", userId=" + userId +
                    ", targetType='" + targetType + '\'' +
                    ", url='" + url + '\'' +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", targetId=" + targetId +
                    ", content='" + content + '\'' +
                    ", createdTime=" + createdTime +
                    ", updatedTime=" + updatedTime +
                    '}';
        }
    }

}
