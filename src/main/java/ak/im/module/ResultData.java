package ak.im.module;

/**
 * A server's result passed on as it is (ChatUtils.asObject); nothing of it is read here.
 */
public class ResultData {
}
