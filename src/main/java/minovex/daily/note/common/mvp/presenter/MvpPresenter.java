/*
 * Presenter contract that ties a view type to a model type through attach, bindModel and destroy.
 */
package minovex.daily.note.common.mvp.presenter;

import minovex.daily.note.common.mvp.model.MvpModel;
import minovex.daily.note.common.mvp.view.MvpView;

public interface MvpPresenter<V extends MvpView, M extends MvpModel> {
    void attach(V view);

    M bindModel();

    void destroy();
}
