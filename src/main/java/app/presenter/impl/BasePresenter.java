package app.presenter.impl;

/**
 * Base of the screens' presenters.
 */
public abstract class BasePresenter {
}
