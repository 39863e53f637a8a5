/*
 * Carries an approval request's outcome: a code and message, the workflow and a submitted id. The
 * fields have getters only, so they come from the server's JSON.
 */
package ak.im.module;

/**
 * The server's answer about one approval: the workflow (its data as a map), or the reason it failed.
 */
public class WorkflowResponse {
    private int code;
    private String message;
    private Workflow workflow;
    private String id;

    /** A submitted approval's id. */
    public String getId() { return id; }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public Workflow getWorkflow() { return workflow; }

    /**
     * One shown item of an approval: its name and value (text, or the users or files it lists).
     */
    public static class ApprovalCustomItem<T> {
        public String name;
        public T value;

        /**
         * The value is generic, so one item type can hold text, a user list or a file list.
         */
        public ApprovalCustomItem(String name, T value) {
            this.name = name;
            this.value = value;
        }
    }
}
