/*
 * A single unit of work that takes no arguments and returns no result.
 */
package ak.worker;

/**
 * A piece of database work run on the message manager's database thread.
 */
public interface DbTask {
    void execute();
}
