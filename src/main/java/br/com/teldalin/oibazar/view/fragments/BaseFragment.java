/*
 * Gives each fragment a typed link to its host activity and ties ButterKnife binding to the life
 * of the view. The view is inflated from the subclass's layout id, bound once it exists, and
 * unbound when it is destroyed.
 */
package br.com.teldalin.oibazar.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.teldalin.oibazar.view.fragments.listeners.BaseFragmentListener;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * This class is the base Fragment of the app. Its listener is the host activity.
 */
public abstract class BaseFragment<T extends BaseFragmentListener> extends Fragment {

    protected T listener;

    private Unbinder unbinder;

    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        // T is erased, so this cast checks only BaseFragmentListener. A host that lacks the
        // specific interface fails with ClassCastException at the first listener call, not here.
        listener = (T) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here because getView is non-null only after onCreateView has returned.
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbinds all binded views
        if (unbinder != null) {
            unbinder.unbind();
            // Nulled so that a later onViewCreated binds afresh and this binding is never unbound
            // twice.
            unbinder = null;
        }
    }

    /**
     * Prepares the views of the fragment.
     */
    protected void initViews() {
        // Set ButterKnife views
        unbinder = ButterKnife.bind(this, getView());
    }
}
