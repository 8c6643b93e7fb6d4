/*
 * Fragment counterpart of the activity base. Because onAttach builds a presenter only while the
 * field is null, the same presenter is kept across re-attachment; onDestroy destroys and clears
 * it, so a later attach builds a new one.
 */
package minovex.daily.note.common.mvp.view.impl;

import android.content.Context;
import android.support.v4.app.Fragment;

import minovex.daily.note.common.mvp.presenter.MvpPresenter;
import minovex.daily.note.common.mvp.view.MvpView;

/**
 * Creates its presenter when first attached, attaches itself to it and destroys it in onDestroy.
 * Unless bindPresenter is overridden, the presenter is the class named by the P type argument,
 * built with its (Context) constructor; without one there is no presenter.
 */
public class MvpBaseFragment<P extends MvpPresenter> extends Fragment implements MvpView<P> {

    private P presenter;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        if (presenter == null) {
            presenter = bindPresenter();
            if (presenter != null) {
                presenter.attach(this);
            }
        }
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public P bindPresenter() {
        // Runs from onAttach after super.onAttach, so getContext already returns the attached
        // context.
        return MvpBaseActivity.createPresenter(getClass(), getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }
}
