/*
 * Shows a swipeable gallery of image addresses. The list of addresses and the starting index come
 * in as injected extras, and onViewCreated wires a ViewPager whose adapter builds one
 * KLCZIMGImageFragment per address. The page listener stores the selected index in currPosition,
 * and deleteImg uses that index to remove the shown address. The adapter, the listener and
 * deleteImg all read the same uris list, so a removal changes the page count and the
 * "position/count" title on the host activity. The host must be a KLCZIMGDetailActivity.
 */
package com.garvilor.dyapp.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.KLCZIMGDetailActivity;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZIMGDepthPageTransformer;

import java.util.ArrayList;

import me.xiaopan.androidinjector.InjectExtra;

public class KLCZIMGDetailFragment extends KLCZIMGMyFragment {

    private static final String TAG=KLCZIMGDetailFragment.class.getSimpleName();

    /**
     * @必须 显示图片的所有地址
     */
    @InjectExtra(PARAM_REQUIRED_STRING_ARRAY_LIST_URLS)
    private ArrayList<String> uris;
    /**
     * @可选 指定默认页的下标
     */
    @InjectExtra(PARAM_OPTIONAL_INT_DEFAULT_POSITION)
    private int currPosition;

    /**
     * Assigned in onViewCreated; deleteImg calls it to rebuild the pages after a removal.
     */
    private KLCZIMGImageFragmentAdapter mFragmentAdapter;
    /**
     * Set by casting in onAttach, so attaching to any other Activity type throws
     * ClassCastException.
     */
    private KLCZIMGDetailActivity mContext;
    private View RootView;

    //是否删除的标记
    public static final String IS_DELETE_FLAG="IS_DELETE_FLAG";

    public static final String PARAM_REQUIRED_STRING_ARRAY_LIST_URLS = "PARAM_REQUIRED_STRING_ARRAY_LIST_URLS";
    public static final String PARAM_OPTIONAL_INT_DEFAULT_POSITION = "PARAM_OPTIONAL_INT_DEFAULT_POSITION";

    public interface SetDispatchTouchEventListener {
        void setDispatchTouchEventListener(DispatchTouchEventListener listener);
    }

    public interface DispatchTouchEventListener {
        void dispatchTouchEvent(MotionEvent motionEvent);
    }

    public KLCZIMGDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RootView = inflater.inflate(R.layout.fragment_detail,container,false);
        return RootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager viewPager = (ViewPager) RootView.findViewById(R.id.pager_detail_content);
        viewPager.setPageTransformer(true, new KLCZIMGDepthPageTransformer());
        viewPager.addOnPageChangeListener(new KLCZIMGOnPageChangeListener());
        mFragmentAdapter = new KLCZIMGImageFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(mFragmentAdapter);

        // Runs after setAdapter so the index is checked against the adapter's page count; if the
        // optional position extra leaves the field at 0, the first image shows.
        viewPager.setCurrentItem(currPosition);
        // Keeps three pages on each side of the current one alive instead of recreating them while
        // swiping.
        viewPager.setOffscreenPageLimit(3);

        KLCZLog.trace("KLCZIMGImageFragment", "onViewCreated,当前图片：...."+uris);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext= (KLCZIMGDetailActivity) activity;
    }




    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the touch listener the host may hold, so the activity keeps no listener once this
        // fragment is destroyed.
        if (getActivity() instanceof SetDispatchTouchEventListener) {
            ((SetDispatchTouchEventListener) getActivity()).setDispatchTouchEventListener(null);
        }
    }


    /**
     * 删除该图片
     */
    public void deleteImg(){
        // For example, with currPosition 2 and five addresses, index 2 is removed and four remain,
        // so the image that was next now sits at the shown index.
        uris.remove(currPosition%uris.size());

        // Once the last image is deleted there is nothing left to page through, so the host
        // activity goes back to its image list.
        if(uris.size()==0){
            mContext.returnListImages();
        } else{
            //刷新当前adapter
            mFragmentAdapter.notifyDataSetChanged();
            // The index is unchanged but the count has dropped, e.g. "3/4" after the example
            // above.
            mContext.setTitleBarTitle((currPosition+1)+"/"+uris.size());
        }
    }

    public ArrayList<String> getUris() {
        return uris;
    }

    public class KLCZIMGOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public KLCZIMGOnPageChangeListener() {
            super();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The stored index is what deleteImg removes and what the title counts from.
            currPosition=position;
            KLCZLog.trace(TAG, "onPageSelected" + currPosition);

            mContext.setTitleBarTitle((currPosition + 1) + "/" + uris.size());

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public class KLCZIMGImageFragmentAdapter extends FragmentPagerAdapter {

        public KLCZIMGImageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return uris.size();
        }

        @Override
        public Fragment getItem(int position) {
            KLCZIMGImageFragment mImageFragment = new KLCZIMGImageFragment();
            Bundle args = new Bundle();
            args.putString("PARAM_REQUIRED_IMAGE_URI", uris.get(position));
            mImageFragment.setArguments(args);

            return mImageFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so they
            // match the shortened list.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags its child fragments with this id, so pages are keyed by
            // address rather than by index, and the right image stays on the right page after a
            // deletion; equal addresses share one id.
            return uris.get(position).hashCode();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Position 0 of three pages gives "1/3".
            String title= (position + 1) + "/" + getCount();
            KLCZLog.trace(TAG,"当前的title是\t"+title);

            return title;
        }
    }
}
