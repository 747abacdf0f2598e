/*
 * Subclasses only name a layout and put their setup in onFragmentReady, which runs after binding,
 * so bound fields can be used there. The Unbinder kept from onCreateView releases those bindings
 * in onDestroyView, so the fragment does not keep the old views afterwards.
 */
package com.norroza.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Inflates the page's layout, binds its views through its ViewBinding class and then calls
 * onFragmentReady.
 */
public abstract class BaseFragment extends Fragment {

    private Unbinder unbinder;

    public abstract int getFragmentLayout();

    public abstract void onFragmentReady();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(getFragmentLayout(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onFragmentReady();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
