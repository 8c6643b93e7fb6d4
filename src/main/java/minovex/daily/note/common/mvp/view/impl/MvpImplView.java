/*
 * View contract that adds loading, error and data callbacks for data of type M.
 */
package minovex.daily.note.common.mvp.view.impl;

import minovex.daily.note.common.mvp.view.MvpView;

public interface MvpImplView<M> extends MvpView {
    void showLoading(boolean pullToRefresh);

    void showError(Exception e);

    void showData(M data);
}
