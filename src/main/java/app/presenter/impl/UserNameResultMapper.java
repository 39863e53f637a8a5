/*
 * Wraps the static ManualLoginPresenterImpl.handleQueryResult as an RxJava Function, so it can
 * serve as a map step in the lookup stream, with the login type fixed when the mapper is built.
 */
package app.presenter.impl;

import ak.network.UserApi;

import io.reactivex.functions.Function;

/**
 * Keeps what the account lookup found (see ManualLoginPresenterImpl.handleQueryResult).
 */
class UserNameResultMapper implements Function<UserApi.AccountResult, UserApi.AccountResult> {
    private final String loginType;

    UserNameResultMapper(String loginType) {
        this.loginType = loginType;
    }

    @Override
    public UserApi.AccountResult apply(UserApi.AccountResult result) throws Exception {
        return ManualLoginPresenterImpl.handleQueryResult(loginType, result);
    }
}
