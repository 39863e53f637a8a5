/*
 * An exception whose message is also kept in the final field des, so callers can show the text
 * without calling getMessage.
 */
package ak.im.module;

/**
 * A failure whose text (des) is meant for the person, such as a server's description.
 */
public class AKStrException extends Exception {
    public final String des;

    public AKStrException(String des) {
        super(des);
        this.des = des;
    }
}
