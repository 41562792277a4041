/*
 * Plain data holder for an authorization result: a pro-version flag, a boolean parentId and a
 * nested VersionVo.
 */
package com.zalravo.wherelive.vo;

public class AutoboyAuthVo {
    private boolean isProVersion;
    private boolean parentId;
    private VersionVo versionVo;

    public boolean isProVersion() {
        return isProVersion;
    }

    public void setProVersion(boolean proVersion) {
        isProVersion = proVersion;
    }

    public boolean isParentId() {
        return parentId;
    }

    public void setParentId(boolean parentId) {
        this.parentId = parentId;
    }

    public VersionVo getVersionVo() {
        return versionVo;
    }

    public void setVersionVo(VersionVo versionVo) {
        this.versionVo = versionVo;
    }
}
