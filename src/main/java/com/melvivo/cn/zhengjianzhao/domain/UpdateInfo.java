/*
 * Holds update details in eight public mutable fields: six strings for versions, a description and
 * two URLs, plus two boolean flags. The class does no version comparison and no URL checking;
 * callers read the fields directly or through the getters. The boolean flags use is-prefixed
 * getters, which follows the JavaBean naming rule for boolean properties.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    public String version;
    public String description;
    public String url;
    public String currentVersion;
    public String newVersion;
    public String newVersionUrl;
    public boolean forceUpdate;
    public boolean forcePromptInLaunch;

    /**
     * Arguments map to fields in declaration order. The first six parameters are all Strings, so
     * swapping two of them still compiles; keep this order in step with every call site.
     */
    public UpdateInfo(String version, String description, String url, String currentVersion, String newVersion, String newVersionUrl, boolean forceUpdate, boolean forcePromptInLaunch) {
        this.version = version;
        this.description = description;
        this.url = url;
        this.currentVersion = currentVersion;
        this.newVersion = newVersion;
        this.newVersionUrl = newVersionUrl;
        this.forceUpdate = forceUpdate;
        this.forcePromptInLaunch = forcePromptInLaunch;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getDescription() {
        return description;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getNewVersionUrl() {
        return newVersionUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public boolean isForcePromptInLaunch() {
        return forcePromptInLaunch;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setForcePromptInLaunch(boolean forcePromptInLaunch) {
        this.forcePromptInLaunch = forcePromptInLaunch;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setNewVersionUrl(String newVersionUrl) {
        this.newVersionUrl = newVersionUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order, with strings in single quotes and booleans bare,
        // so a null string appears as 'null'.
        return "UpdateInfo{" +
                "version='" + version + '\'' +
                ", description='" + description + '\'' +
                ", url='" + url + '\'' +
                ", currentVersion='" + currentVersion + '\'' +
                ", newVersion='" + newVersion + '\'' +
                ", newVersionUrl='" + newVersionUrl + '\'' +
                ", forceUpdate=" + forceUpdate +
                ", forcePromptInLaunch=" + forcePromptInLaunch +
                '}';
    }

    /**
     * A static accessor for the class constant; it reads no instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
