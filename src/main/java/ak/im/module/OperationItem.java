/*
 * Ties a dialog label to a Runnable; doOperation runs it on the calling thread, and the
 * constructor does not check it for null.
 */
package ak.im.module;

/**
 * One choice of a list dialog: its label and what choosing it does.
 */
public class OperationItem {
    private final String mName;
    private final Runnable operation;

    public OperationItem(String name, Runnable operation) {
        this.mName = name;
        this.operation = operation;
    }

    public String getmName() {
        return mName;
    }

    public void doOperation() {
        operation.run();
    }
}
