/*
 * Routes the account lookup's outcome without doing the login itself. A code of 0 posts the
 * AutoLoginEvent that was passed in back onto the event bus, so whoever handles that event carries
 * the login on. Any other code, or a failed stream, ends in the presenter's handleLoginResult as a
 * DetectResult.
 */
package app.presenter.impl;

import ak.event.AutoLoginEvent;
import ak.im.module.AKStrException;
import ak.im.utils.EventBusUtils;
import ak.network.UserApi;
import ak.rx.BaseObserver;
import app.smack.DetectResult;

/**
 * After the account lookup: a found account goes on to the login, anything else is the login's
 * result (the server's code and description; 911 when the server cannot be reached).
 */
class LoginQueryObserver extends BaseObserver<UserApi.AccountResult> {
    private final ManualLoginPresenterImpl presenter;
    private final AutoLoginEvent event;

    LoginQueryObserver(ManualLoginPresenterImpl presenter, AutoLoginEvent event) {
        this.presenter = presenter;
        this.event = event;
    }

    @Override
    public void onNext(UserApi.AccountResult result) {
        // Only 0 continues. For example, a lookup answering 404 becomes DetectResult(404,
        // description), which DetectResult.isNamingError picks out.
        if (result.code == 0) {
            EventBusUtils.sendEvent(event);
        } else {
            presenter.handleLoginResult(new DetectResult(result.code, result.description));
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // Only an AKStrException carries a text; any other throwable gives a null description
        // alongside code 911.
        String des = e instanceof AKStrException ? ((AKStrException) e).des : null;
        presenter.handleLoginResult(new DetectResult(911, des));
    }
}
