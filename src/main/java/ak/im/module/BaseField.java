/*
 * A plain public-field holder of one form field's settings; required defaults to false and
 * minLength to 0.
 */
package ak.im.module;

/**
 * One field of a workflow's form: its id ("approvers" and "cc" pick users), name, type (text, date,
 * users, files), whether it must be filled and the least length of a text.
 */
public class BaseField {
    public String id;
    public String name;
    public String type;
    public boolean required;
    public int minLength;
}
