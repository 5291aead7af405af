/*
 * Base fragment that records whether its view exists, from onViewCreated until onDestroyView. It
 * passes toast requests to the host activity when that host is a BaseNfcActivity.
 */
package com.lge.lgsmartshare.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lge.lgsmartshare.activity.BaseNfcActivity;

public class BaseFragment extends Fragment {
    private boolean mCreatedView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCreatedView = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCreatedView = false;
    }

    public boolean isCreatedView() {
        return mCreatedView;
    }

    public void showToast(CharSequence text) {
        Activity activity = getActivity();
        // The toast is silently dropped when the fragment is detached or its host is any other
        // activity type.
        if ((activity != null) && BaseNfcActivity.class.isInstance(activity)) {
            ((BaseNfcActivity) activity).showToast(text);
        }
    }

    public void showToast(int resId) {
        showToast(getText(resId));
    }

    /**
     * Returns false by default; subclasses can override this to report that they handled the
     * press.
     */
    public boolean onBackPressed() {
        return false;
    }

}
