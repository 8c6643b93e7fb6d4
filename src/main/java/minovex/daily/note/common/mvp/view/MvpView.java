/*
 * View contract whose one method returns the presenter bound to it.
 */
package minovex.daily.note.common.mvp.view;

import minovex.daily.note.common.mvp.presenter.MvpPresenter;

public interface MvpView<P extends MvpPresenter> {
    P bindPresenter();
}
