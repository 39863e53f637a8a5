/*
 * Declares a login presenter's steps: checking the input, choosing the login category and type,
 * starting the login, and handling its DetectResult.
 */
package ak.interfaces;

import app.smack.DetectResult;

public interface LoginPresenter {
    boolean checkCellPhone();

    boolean checkData();

    int getLoginCategory();

    String getLoginKey();

    String getLoginType();

    boolean handleLoginResult(DetectResult detectResult);

    void selectLoginCategory(int loginCategory);

    void startLogin(String loginType);
}
