/*
 * Builds the label picker's presenter by reflection and ties it to the fragment's lifecycle.
 * onAttach creates and attaches a presenter only while none is held. bindPresenter finds the class
 * from the subclass's MvpPresenter type argument and calls its (Context) constructor. onDestroy
 * destroys the presenter and clears the field.
 */
package minovex.daily.note.view.template;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import java.lang.reflect.Constructor;

import minovex.daily.note.common.mvp.presenter.MvpPresenter;
import minovex.daily.note.common.mvp.presenter.impl.MvpBasePresenter;

/**
 * Dialog fragment base of the label picker. Like MvpBaseFragment it creates its presenter when
 * first attached (the class named by the P type argument, built with its (Context) constructor),
 * attaches itself to it and destroys it in onDestroy.
 */
public abstract class BaseLabelPickerDialogFragment<P extends MvpPresenter> extends DialogFragment
        implements ILabelPickerView {

    private P presenter;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        // The null check means that a detach and re-attach without onDestroy keeps the same
        // presenter bound.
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
    @SuppressWarnings("unchecked")
    public P bindPresenter() {
        // A null result leaves the fragment without a presenter, and getPresenter then returns
        // null.
        Class<?> presenterClass = MvpBasePresenter.findTypeArgument(getClass(), MvpPresenter.class);
        if (presenterClass == null) {
            return null;
        }
        try {
            Constructor<?> constructor = presenterClass.getDeclaredConstructor(Context.class);
            // setAccessible lets a presenter with a non-public (Context) constructor be built. A
            // missing or failing constructor ends in the RuntimeException below.
            constructor.setAccessible(true);
            return (P) constructor.newInstance(getContext());
        } catch (Exception e) {
            throw new RuntimeException("Cannot create presenter " + presenterClass.getName(), e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
            // Clearing the field lets a later onAttach build a fresh presenter.
            presenter = null;
        }
    }
}
