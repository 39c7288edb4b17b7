package cn.valmetec.deepmonitor.Models;

/**
 * Region with a name, code and type, all plain strings. Nothing is required or checked.
 */
public class RegionInfo {

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String name;
    private String code;
    private String type;
}
