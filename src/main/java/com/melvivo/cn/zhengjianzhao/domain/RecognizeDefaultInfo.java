/*
 * Carries a response made of an integer code, a message and a RecognizeDefault payload. That
 * payload pairs a RecognizeDefaultValue of four integer settings with a list of VipLevel entries.
 * Both nested types are non-static inner classes, so each must be created through an enclosing
 * RecognizeDefaultInfo and is serialized together with it. All fields are public and mutable, and
 * the getters and setters read and write them without checks. The toString methods nest, so
 * printing the outer object prints the whole tree.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class RecognizeDefaultInfo implements Serializable {
    public static final long serialVersionUID = 1L;
    public int code;
    public String message;
    public RecognizeDefault value;

    public RecognizeDefaultInfo(int code, String message, RecognizeDefault value) {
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

    public RecognizeDefault getValue() {
        return value;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setValue(RecognizeDefault value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "RecognizeDefaultInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", value=" + value +
                '}';
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Has no explicit serialVersionUID, so its serialized form depends on a JVM-computed value
     * that changes whenever its fields change.
     */
    public class RecognizeDefault implements Serializable {

        public RecognizeDefaultValue defaultRecognize;
        /**
         * The constructor argument overwrites this empty-list initializer, so passing null leaves
         * levels null rather than empty.
         */
        public ArrayList<VipLevel> levels = new ArrayList<>();

        public RecognizeDefault(RecognizeDefaultValue defaultRecognize, ArrayList<VipLevel> levels) {
            this.defaultRecognize = defaultRecognize;
            this.levels = levels;
        }

        public RecognizeDefaultValue getDefaultRecognize() {
            return defaultRecognize;
        }

        public ArrayList<VipLevel> getLevels() {
            return levels;
        }

        public void setDefaultRecognize(RecognizeDefaultValue defaultRecognize) {
            this.defaultRecognize = defaultRecognize;
        }

        public void setLevels(ArrayList<VipLevel> levels) {
            this.levels = levels;
        }

        @Override
        public String toString() {
            return "RecognizeDefault{" +
                    "defaultRecognize=" + defaultRecognize +
                    ", levels=" + levels +
                    '}';
        }
    }

    /**
     * This is an inner class of the outer response, not of RecognizeDefault, so it needs a
     * RecognizeDefaultInfo instance to be built, and that need not be the instance holding the
     * RecognizeDefault.
     */
    public class RecognizeDefaultValue implements Serializable {

        public int defaultNormal;
        public int defaultBatch;
        public int defaultTranslate;
        public int recognizeTranslateAll;

        /**
         * All four values are stored as given. There is no range check, so any int is accepted,
         * including zero and negative values.
         */
        public RecognizeDefaultValue(int defaultNormal, int defaultBatch, int defaultTranslate, int recognizeTranslateAll) {
            this.defaultNormal = defaultNormal;
            this.defaultBatch = defaultBatch;
            this.defaultTranslate = defaultTranslate;
            this.recognizeTranslateAll = recognizeTranslateAll;
        }

        public int getDefaultBatch() {
            return defaultBatch;
        }

        public int getDefaultNormal() {
            return defaultNormal;
        }

        public int getDefaultTranslate() {
            return defaultTranslate;
        }

        public int getRecognizeTranslateAll() {
            return recognizeTranslateAll;
        }

        public void setDefaultBatch(int defaultBatch) {
            this.defaultBatch = defaultBatch;
        }

        public void setDefaultNormal(int defaultNormal) {
            this.defaultNormal = defaultNormal;
        }

        public void setDefaultTranslate(int defaultTranslate) {
            this.defaultTranslate = defaultTranslate;
        }

        public void setRecognizeTranslateAll(int recognizeTranslateAll) {
            this.recognizeTranslateAll = recognizeTranslateAll;
        }

        @Override
        public String toString() {
            return "RecognizeDefaultValue{" +
                    "defaultNormal=" + defaultNormal +
                    ", defaultBatch=" + defaultBatch +
                    ", defaultTranslate=" + defaultTranslate +
                    ", recognizeTranslateAll=" + recognizeTranslateAll +
                    '}';
        }
    }
}
