/*
 * Holds the version code, version name, file URL and description of one release, set through the
 * constructor's setters and read back through getters.
 */
package com.sydemex.petrometer.model;

public class Summary {

    /**
     * The setters run in a different order from the parameters, which is harmless because each one
     * writes a separate field.
     */
    public Summary(int versionCode, String versionName, String fileUrl, String description) {
        setVersionCode(versionCode);
        setDescription(description);
        setFileUrl(fileUrl);
        setVersionName(versionName);
    }

    public float getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    private int versionCode;
    private String description;
    private String fileUrl;
    private String versionName;
}
