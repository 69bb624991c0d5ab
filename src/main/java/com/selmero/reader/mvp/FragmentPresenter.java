package com.selmero.reader.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Host presenter of a {@link BaseFragment}: receives the fragment's lifecycle and opens other
 * fragments through the fragment's {@link CustomFragmentManager}.
 */
public class FragmentPresenter<V extends BaseFragment> {
    protected final V mView;

    public FragmentPresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void startFragment(BaseFragment fragment) {
        mView.getCustomFragmentManager().startFragment(fragment);
    }
}
