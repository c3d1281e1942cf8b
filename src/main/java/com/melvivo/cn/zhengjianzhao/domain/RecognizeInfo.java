/*
 * Wraps a server reply made of a code, a message and a nested Recognize value holding two
 * counters. Recognize is a static nested class, so it can be created and kept on its own without
 * an outer RecognizeInfo, as UserInfo does through setRecognize.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

/**
 * Reply of the recognize requests: the user's remaining recognitions, stored into UserInfo.
 */
public class RecognizeInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public Recognize value;

    public RecognizeInfo(int code, String message, Recognize value) {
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

    public Recognize getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "RecognizeInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", value=" + value +
                '}';
    }

    /**
     * Remaining recognitions; -100 stands for unlimited. remainShare counts the bonus
     * recognitions still to be earned by sharing the app.
     */
    public static class Recognize implements Serializable {
        public static final long serialVersionUID = 1L;

        /**
         * Check for the -100 marker before doing arithmetic; subtracting from the marker would
         * turn unlimited into an ordinary count.
         */
        public int remainNormal;
        /**
         * Kept separate from remainNormal; nothing here adds the two together.
         */
        public int remainShare;

        public Recognize(int remainNormal, int remainShare) {
            this.remainNormal = remainNormal;
            this.remainShare = remainShare;
        }

        public int getRemainNormal() {
            return remainNormal;
        }

        public int getRemainShare() {
            return remainShare;
        }

        @Override
        public String toString() {
            return "Recognize{" +
                    "remainNormal=" + remainNormal +
                    ", remainShare=" + remainShare +
                    '}';
        }
    }
}
