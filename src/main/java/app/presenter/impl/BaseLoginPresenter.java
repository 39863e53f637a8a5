/*
 * Holds the login screen that a subclass reports to; it is fixed at construction and reached by
 * subclasses through the protected field.
 */
package app.presenter.impl;

import ak.im.ui.view.contract.ManualLoginView;

/**
 * Base of the login presenters: the screen they drive.
 */
public abstract class BaseLoginPresenter {
    protected final ManualLoginView loginView;

    protected BaseLoginPresenter(ManualLoginView loginView) {
        this.loginView = loginView;
    }
}
