/*
 * Full-screen image viewer that hosts KLCZIMGDetailFragment and passes it the launch extras
 * unchanged. launch() packs the URL list, start position and delete flag, then starts the activity
 * for a result with request code 2. Each touch goes through normal view dispatch first and then to
 * a single-tap detector; a tap toggles the title bar with show/hide animations. Leaving through
 * the back key or the title back action returns the fragment's current URI list under
 * "select_Img_path_list" with result code 1. Delete is handed to the fragment.
 */
package com.garvilor.dyapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.fragment.KLCZIMGDetailFragment;
import com.garvilor.dyapp.util.KLCZIMGAnimationBatchExecutor;
import com.garvilor.dyapp.util.KLCZIMGAnimationUtils;
import com.garvilor.dyapp.util.KLCZIMGSingleTapDetector;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZTitleBarView;

import java.util.ArrayList;

public class KLCZIMGDetailActivity extends KLCZBaseActivity implements KLCZIMGSingleTapDetector.OnSingleTapListener,
        KLCZIMGDetailFragment.SetDispatchTouchEventListener, KLCZTitleBarView.OnOptionClickListener {
    private static final String TAG = KLCZIMGDetailActivity.class.getSimpleName();
    private KLCZIMGAnimationBatchExecutor animationBatchExecutor;
    /**
     * Starts hidden. The toggle flips this before animating, so the first tap shows the bar.
     */
    private boolean show = false;
    private boolean disableSingleTap;
    private ArrayList<String> uris;
    private int currPosition;
    private boolean isDelete;
    private KLCZIMGDetailFragment.DispatchTouchEventListener dispatchTouchEventListener;
    private KLCZIMGDetailFragment detailFragment;
    private KLCZIMGSingleTapDetector singleTapDetector;
    private KLCZTitleBarView titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_only_fragment);
        // The listener calls singleTapDetector, which is only created in initData. That works
        // because touches only arrive after onCreate has returned.
        setDispatchTouchEventListener(new KLCZIMGDetailFragment.DispatchTouchEventListener() {
            @Override
            public void dispatchTouchEvent(MotionEvent ev) {
                singleTapDetector.onTouchEvent(ev);
            }
        });
        detailFragment = new KLCZIMGDetailFragment();
        // The fragment gets the same extras bundle, so it reads the keys that launch() writes.
        detailFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_onlyFragment_content, detailFragment).commit();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        isDelete = intent.getBooleanExtra("IS_DELETE_FLAG", false);
        // Defaults to 0 when absent. The list extra has no default and is dereferenced below, so
        // callers must supply it, as launch() does.
        currPosition = intent.getIntExtra("PARAM_OPTIONAL_INT_DEFAULT_POSITION", 0);
        uris = intent.getStringArrayListExtra("PARAM_REQUIRED_STRING_ARRAY_LIST_URLS");
        titleBarView = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        // The delete flag picks the title bar action type: back and delete, or back alone.
        if (isDelete) {
            titleBarView.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_DELETE);
        } else {
            titleBarView.setActionType(KLCZTitleBarView.TYPE_BACK);
        }
        titleBarView.setOptionClickListener(this);
        singleTapDetector = new KLCZIMGSingleTapDetector(KLCZIMGDetailActivity.this, KLCZIMGDetailActivity.this);
        animationBatchExecutor = new KLCZIMGAnimationBatchExecutor(KLCZIMGDetailActivity.this,
                R.anim.action_show,
                R.anim.action_hidden,
                70, titleBarView);
        // Shows a one-based counter; for example, position 0 of 5 URIs reads "1/5".
        titleBarView.setTitle((currPosition + 1) + "/" + uris.size());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An exception thrown by normal dispatch is printed rather than propagated, and result
        // stays true. The event therefore still reaches the tap listener afterwards.
        boolean result = true;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (dispatchTouchEventListener != null) {
            dispatchTouchEventListener.dispatchTouchEvent(ev);
        }
        return result;
    }

    @Override
    public void setDispatchTouchEventListener(KLCZIMGDetailFragment.DispatchTouchEventListener dispatchTouchEventListener) {
        this.dispatchTouchEventListener = dispatchTouchEventListener;
    }

    /**
     * 切换标题栏的可见状态
     */
    private void toggleToolbarVisibleState() {
        show = !show;
        animationBatchExecutor.start(show);
        if (show) {
            KLCZIMGAnimationUtils.visibleViewByAlpha(titleBarView);
        } else {
            KLCZIMGAnimationUtils.goneViewByAlpha(titleBarView);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // When disableSingleTap is set, exactly one tap is swallowed and the flag resets itself;
        // later taps toggle the bar again.
        if (disableSingleTap) {
            disableSingleTap = false;
        } else {
            toggleToolbarVisibleState();
        }
        return true;
    }

    /**
     * Overwrites the "n/total" text set in initData.
     */
    public void setTitleBarTitle(String title) {
        titleBarView.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // Back sends the list back the same way as the title bar's back action (the result must be
        // set before finishing), then plays the pop transition.
        returnListImages();
        super.onBackPressed();
        overridePendingTransition(R.anim.window_pop_enter, R.anim.window_pop_exit);
    }

    /**
     * Uses result code 1 rather than RESULT_OK, so the caller must check for 1. The list comes
     * from the fragment, so it reflects any deletions made there.
     */
    public void returnListImages(){
        Intent intent=new Intent();
        intent.putExtra("select_Img_path_list", detailFragment.getUris());
        setResult(1,intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * @param imageUrlList   图片URL的ArrayList集合
     * @param defaultPosition 要显示的图片的默认位置
     */
    public static void launch(Activity activity, ArrayList<String> imageUrlList, int defaultPosition) {
        // Opens without the delete action; only back is shown.
        launch(activity, imageUrlList, defaultPosition, false);
    }

    /**
     * @param imageUrlList   图片URL的ArrayList集合
     * @param defaultPosition 要显示的图片的默认位置
     * @param deleteFlag     是否显示删除按钮
     */
    public static void launch(Activity activity, ArrayList<String> imageUrlList, int defaultPosition, boolean deleteFlag) {
        Intent intent = new Intent(activity, KLCZIMGDetailActivity.class);
        intent.putStringArrayListExtra("PARAM_REQUIRED_STRING_ARRAY_LIST_URLS", imageUrlList);
        intent.putExtra("PARAM_OPTIONAL_INT_DEFAULT_POSITION", defaultPosition);
        intent.putExtra("IS_DELETE_FLAG", deleteFlag);
        // The caller's onActivityResult sees request code 2 paired with the result code 1 set in
        // returnListImages.
        activity.startActivityForResult(intent, 2);
        activity.overridePendingTransition(R.anim.window_push_enter, R.anim.window_push_exit);
    }

    @Override
    public void onOptionClick(int action) {
        switch (action) {
            case KLCZTitleBarView.ACTION_BACK:
                returnListImages();
                // finish() only schedules the close, so the fragment is still reachable for this
                // log line.
                KLCZLog.trace(TAG,"返回数据："+detailFragment.getUris());
                break;
            case KLCZTitleBarView.ACTION_DELETE:
                detailFragment.deleteImg();
                break;
        }
    }
}
