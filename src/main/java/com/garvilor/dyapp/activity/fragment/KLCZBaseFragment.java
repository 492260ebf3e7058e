/*
 * Base for fragments that call back into their host activity. onAttach keeps the host as an
 * interaction listener or a tab-switch listener only when it implements that interface; otherwise
 * the field stays null. The progress helpers forward to the host, which must be a
 * KLCZBaseActivity.
 */
package com.garvilor.dyapp.activity.fragment;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.garvilor.dyapp.activity.KLCZBaseActivity;

/**
 * Fragment 基类：宿主回调、切换 Tab 的回调；网络加载进度框由宿主 KLCZBaseActivity 显示
 */
public class KLCZBaseFragment extends Fragment {

    protected OnFragmentInteractionListener mListener;
    protected SwitchTabListener switchTabListener;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public interface SwitchTabListener {
        void switchTab(int tabIndex);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Either listener may remain null, so subclasses need to check it before calling.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
        if (context instanceof SwitchTabListener) {
            switchTabListener = (SwitchTabListener) context;
        }
    }

    protected void showProgressBar(Context context, String loadText) {
        ((KLCZBaseActivity) getActivity()).showProgressBar(context, loadText);
    }

    protected void showProgressBar() {
        // Uses the host as the context and an empty loading text.
        showProgressBar(getActivity(), "");
    }

    public void dismissProgressBar() {
        ((KLCZBaseActivity) getActivity()).dismissProgressBar();
    }
}
