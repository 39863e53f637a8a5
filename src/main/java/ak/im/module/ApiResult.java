/*
 * Holds the code and description of a server reply. A freshly made result has returnCode 0, the
 * success value, until a setter changes it.
 */
package ak.im.module;

/**
 * A server's answer to a request: returnCode 0 for success, else the description says why.
 */
public class ApiResult {
    private int returnCode;
    private String description;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
