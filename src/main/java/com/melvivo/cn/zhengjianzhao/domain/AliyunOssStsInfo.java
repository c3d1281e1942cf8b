/*
 * Models the STS credentials response used for Aliyun OSS access. A code and message wrap a value
 * holding a RequestId and a Credentials block with key id, key secret, expiration and security
 * token. Unlike the other response wrappers here, it does not implement Serializable. The inner
 * classes keep the PascalCase keys of the STS reply as field names, so mapping JSON by field name
 * binds them directly.
 */
package com.melvivo.cn.zhengjianzhao.domain;

public class AliyunOssStsInfo {
    public int code;
    public String message;
    public AliyunOssSts value;

    public AliyunOssStsInfo(int code, String message, AliyunOssSts value) {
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

    public AliyunOssSts getValue() {
        return value;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setValue(AliyunOssSts value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "AliyunOssStsInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", value=" + value +
                '}';
    }

    /**
     * Non-static inner class, so building one by hand needs an enclosing wrapper, as in info.new
     * AliyunOssSts(...).
     */
    public class AliyunOssSts {
        public String RequestId;
        public AliyunOssStsCredentials Credentials;

        /**
         * The lowerCamelCase parameters differ only in case from the fields, so the assignments
         * need no this. prefix.
         */
        public AliyunOssSts(String requestId, AliyunOssStsCredentials credentials) {
            RequestId = requestId;
            Credentials = credentials;
        }

        public AliyunOssStsCredentials getCredentials() {
            return Credentials;
        }

        public String getRequestId() {
            return RequestId;
        }

        public void setCredentials(AliyunOssStsCredentials credentials) {
            Credentials = credentials;
        }

        public void setRequestId(String requestId) {
            RequestId = requestId;
        }

        @Override
        public String toString() {
            return "AliyunOssSts{" +
                    "RequestId='" + RequestId + '\'' +
                    ", Credentials=" + Credentials +
                    '}';
        }
    }

    /**
     * Also an inner class of the outer wrapper, not of AliyunOssSts, even though an AliyunOssSts
     * holds it.
     */
    public class AliyunOssStsCredentials   {
        public String AccessKeySecret;
        public String AccessKeyId;
        /**
         * Stays a raw string; nothing here parses it or compares it with the clock, so callers
         * must decide when to refetch credentials.
         */
        public String Expiration;
        public String SecurityToken;

        /**
         * Takes the secret first, then the key id, expiration and token. Swapping the first two
         * strings compiles without any error.
         */
        public AliyunOssStsCredentials(String accessKeySecret, String accessKeyId, String expiration, String securityToken) {
            AccessKeySecret = accessKeySecret;
            AccessKeyId = accessKeyId;
            Expiration = expiration;
            SecurityToken = securityToken;
        }

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public String getExpiration() {
            return Expiration;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        public void setAccessKeyId(String accessKeyId) {
            AccessKeyId = accessKeyId;
        }

        public void setAccessKeySecret(String accessKeySecret) {
            AccessKeySecret = accessKeySecret;
        }

        public void setExpiration(String expiration) {
            Expiration = expiration;
        }

        public void setSecurityToken(String securityToken) {
            SecurityToken = securityToken;
        }

        /**
         * Prints all four fields in constructor order, with the secret first.
         */
        @Override
        public String toString() {
            return "AliyunOssStsCredentials{" +
                    "AccessKeySecret='" + AccessKeySecret + '\'' +
                    ", AccessKeyId='" + AccessKeyId + '\'' +
                    ", Expiration='" + Expiration + '\'' +
                    ", SecurityToken='" + SecurityToken + '\'' +
                    '}';
        }
    }
}
