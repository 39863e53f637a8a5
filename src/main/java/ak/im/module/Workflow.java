/*
 * Holds an approval's data as a plain Object, left null when the JSON has no data field.
 */
package ak.im.module;

/**
 * 审批流程；data是服务器给的流程数据（Json对象读成的Map）
 */
public class Workflow {
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
