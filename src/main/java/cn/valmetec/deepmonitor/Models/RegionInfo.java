package cn.valmetec.deepmonitor.Models;

/**
 * The version check's answer: version, update message and notice, all plain strings. Nothing
 * is required or checked.
 */
public class RegionInfo {

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdateMessage() {
        return this.updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public String getNotice() {
        return this.notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    private String version;
    private String updateMessage;
    private String notice;
}
