package ak.im.module;

/**
 * The server's answer to a sign-up step (the code check, the sign-up itself).
 */
public class SignResult extends ApiResult {
}
