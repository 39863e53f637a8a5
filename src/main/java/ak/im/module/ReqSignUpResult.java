/*
 * Carries an accepted request's reqId and userName, which have getters only, plus the phone,
 * password and nickname that the app sets afterward. It extends ApiResult, so it is read as an API
 * response.
 */
package ak.im.module;

/**
 * A sign-up or password-reset request the server accepted: its id and the user name it gives the
 * new account; the app adds the phone, and for sign-up the password and nickname as they are
 * entered.
 */
public class ReqSignUpResult extends ApiResult {
    /**
     * reqId and userName have no setter here; they arrive with the server's answer.
     */
    private String reqId;
    private String userName;
    private String phone;
    private String password;
    private String nickname;

    public String getReqId() {
        return reqId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
