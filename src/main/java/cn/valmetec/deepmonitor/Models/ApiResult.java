/*
 * Holds a call's outcome as public fields with accessors; success is a boxed Boolean, so it stays
 * null until set.
 */
package cn.valmetec.deepmonitor.Models;

public class ApiResult {

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public Boolean success;
    public String message;
}
