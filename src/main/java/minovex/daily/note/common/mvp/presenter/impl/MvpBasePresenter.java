/*
 * Base presenter that keeps the Context given at construction and the view given by attach, and
 * builds the model lazily on the first getModel call. destroy drops both view and model, so
 * getView returns null until attach runs again, and a later getModel builds a fresh model through
 * bindModel. findTypeArgument is static and public so that the view base classes can pick their
 * presenter class with the same search.
 */
package minovex.daily.note.common.mvp.presenter.impl;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import minovex.daily.note.common.mvp.model.MvpModel;
import minovex.daily.note.common.mvp.presenter.MvpPresenter;
import minovex.daily.note.common.mvp.view.MvpView;

/**
 * Holds the view it is attached to and the model. Unless bindModel is overridden, the model is
 * the concrete class named by the M type argument, built with its (Context) constructor or, if
 * it has none, its no-arg one.
 */
public abstract class MvpBasePresenter<V extends MvpView, M extends MvpModel> implements MvpPresenter<V, M> {

    private Context context;
    private V view;
    private M model;

    public MvpBasePresenter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void attach(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public M getModel() {
        // The model is built at most once between destroy calls; if bindModel returns null the
        // field stays null, so the next call tries again.
        if (model == null) {
            model = bindModel();
        }
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public M bindModel() {
        // Searches from getClass(), so the M fixed by a concrete subclass is found; a subclass
        // that leaves M as a type variable gets null and no model.
        Class<?> modelClass = findTypeArgument(getClass(), MvpModel.class);
        if (modelClass == null) {
            return null;
        }
        try {
            try {
                // The Context constructor is preferred, and only its absence falls back to the
                // no-arg one; setAccessible lets private constructors be used as well.
                Constructor<?> constructor = modelClass.getDeclaredConstructor(Context.class);
                constructor.setAccessible(true);
                return (M) constructor.newInstance(context);
            } catch (NoSuchMethodException e) {
                Constructor<?> constructor = modelClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (M) constructor.newInstance();
            }
        } catch (Exception e) {
            // Any failure, such as no usable constructor or a constructor that throws, surfaces as
            // an unchecked exception rather than a null model.
            throw new RuntimeException("Cannot create model " + modelClass.getName(), e);
        }
    }

    @Override
    public void destroy() {
        view = null;
        model = null;
    }

    /**
     * The first concrete class among the type arguments of the class's generic superclasses that
     * is a subtype of base, or null.
     */
    public static Class<?> findTypeArgument(Class<?> clazz, Class<?> base) {
        // The most derived class is checked first, and the walk then moves up, so a type argument
        // fixed by an intermediate superclass is found too; the nearest match wins.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                continue;
            }
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                // Type variables and parameterized arguments such as List<String> are not Class
                // instances and are skipped; for <V, M> with base MvpModel, the view type fails
                // isAssignableFrom and only M can match.
                if (arg instanceof Class) {
                    Class<?> argClass = (Class<?>) arg;
                    if (base.isAssignableFrom(argClass) && !argClass.isInterface()
                            && !Modifier.isAbstract(argClass.getModifiers())) {
                        return argClass;
                    }
                }
            }
        }
        return null;
    }
}
