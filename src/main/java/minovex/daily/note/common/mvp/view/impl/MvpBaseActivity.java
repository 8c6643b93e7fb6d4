/*
 * Base activity that owns one presenter for its whole lifetime. The presenter is built and
 * attached before super.onCreate runs, so it is already there for any callback during creation and
 * for subclass code that runs after super.onCreate. createPresenter has package access so the
 * fragment base builds presenters the same way.
 */
package minovex.daily.note.common.mvp.view.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import java.lang.reflect.Constructor;

import minovex.daily.note.common.mvp.presenter.MvpPresenter;
import minovex.daily.note.common.mvp.presenter.impl.MvpBasePresenter;
import minovex.daily.note.common.mvp.view.MvpView;

/**
 * Creates its presenter in onCreate, attaches itself to it and destroys it in onDestroy. Unless
 * bindPresenter is overridden, the presenter is the class named by the P type argument, built with
 * its (Context) constructor; without one there is no presenter.
 */
public class MvpBaseActivity<P extends MvpPresenter> extends AppCompatActivity implements MvpView<P> {

    private P presenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        presenter = bindPresenter();
        if (presenter != null) {
            presenter.attach(this);
        }
        super.onCreate(savedInstanceState);
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public P bindPresenter() {
        return createPresenter(getClass(), this);
    }

    @Override
    protected void onDestroy() {
        // The framework teardown runs first; the presenter then drops its view and model, while
        // this field keeps the now emptied presenter.
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    static <P> P createPresenter(Class<?> viewClass, Context context) {
        Class<?> presenterClass = MvpBasePresenter.findTypeArgument(viewClass, MvpPresenter.class);
        if (presenterClass == null) {
            return null;
        }
        try {
            // Unlike the model, there is no no-arg fallback: a presenter class without a (Context)
            // constructor throws here instead of giving null.
            Constructor<?> constructor = presenterClass.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            return (P) constructor.newInstance(context);
        } catch (Exception e) {
            throw new RuntimeException("Cannot create presenter " + presenterClass.getName(), e);
        }
    }
}
