/*
 * Lists the device's images in a three-column grid so the user can pick some, then returns the
 * chosen paths to the caller. A pull-to-refresh runs ReadImagesTask, which queries MediaStore off
 * the main thread for image file paths, newest first. When the task finishes it builds a fresh
 * adapter from those paths and the count passed in by the launching intent, attaches it to the
 * grid, and stops the refresh indicator a second later. Confirming puts the adapter's selected
 * paths into the result under CODE_PHOTO_PATH_LIST with RESULT_OK.
 */
package com.garvilor.dyapp.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.KLCZIMGPhotoAlbumImageAdapter;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.util.ScrollingPauseLoadManager;
import com.garvilor.dyapp.view.BadgeView;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.garvilor.dyapp.view.PullRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class KLCZIMGAlbumActivity extends KLCZBaseActivity implements PullRefreshLayout.OnRefreshListener, KLCZTitleBarView.OnOptionClickListener {

    public static final String CODE_PHOTO_PATH = "PHOTO_PATH";
    public static final String CODE_PHOTO_PATH_LIST = "PHOTO_PATH_LIST";
    private KLCZIMGPhotoAlbumImageAdapter imageAdapter;
    /**
     * Intent extra read in onCreate. A missing value becomes 0, which is passed to the adapter
     * both in its constructor and through setSelectedCount.
     */
    public static final String CODE_SELECTED_NUMBER = "selected_number";
    private PullRefreshLayout pullRefreshLayout;
    private RecyclerView recyclerView;
    private ArrayList<BadgeView> badgeViews;
    private ArrayList<String> selectImageUris;
    private int mSelectedNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);
        KLCZTitleBarView mTitleBarView = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout_photoAlbum);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_photoAlbum_content);

        mTitleBarView.setActionType(KLCZTitleBarView.TYPE_BACK | KLCZTitleBarView.TYPE_TEXT_ACTION);
        mTitleBarView.setTextActionText(getString(R.string.sure));
        mTitleBarView.setTitle(R.string.selectPic);
        mTitleBarView.setOptionClickListener(this);
        pullRefreshLayout.setOnRefreshListener(this);
        // The 3 here is the number of grid columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addOnScrollListener(new ScrollingPauseLoadManager(this));

        // This must be read before the first load finishes, because ReadImagesTask.onPostExecute
        // reads the field when it builds the adapter.
        mSelectedNumber = getIntent().getIntExtra(CODE_SELECTED_NUMBER, 0);
        if (selectImageUris == null) {
            selectImageUris = new ArrayList<>();
        }
        if (badgeViews == null) {
            badgeViews = new ArrayList<>();
        }
        // On a fresh instance imageAdapter is still null, so the refresh layout is started
        // instead. The adapter is only ever created in ReadImagesTask.onPostExecute.
        if (imageAdapter != null) {
            recyclerView.setAdapter(imageAdapter);
            recyclerView.scheduleLayoutAnimation();
        } else {
            pullRefreshLayout.startRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (selectImageUris != null) {
            selectImageUris.clear();
        }
        if (badgeViews != null) {
            badgeViews.clear();
        }
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Each refresh starts a new task whose result replaces the whole adapter, including any
        // selection made so far.
        new ReadImagesTask(this).execute();
    }

    @Override
    public void onOptionClick(int action) {
        switch (action) {
            case KLCZTitleBarView.ACTION_BACK:
                finish();
                break;
            // The text action confirms the selection; the back action leaves without a result.
            case KLCZTitleBarView.ACTION_TEXT_ACTION:
                sendSelectedImg();
                break;
        }
    }

    /**
     * Confirming does nothing until the first load has produced an adapter. After that it sets
     * RESULT_OK and finishes.
     */
    private void sendSelectedImg() {
        if (imageAdapter != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(CODE_PHOTO_PATH_LIST, imageAdapter.getmSelectedUrls());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Declared as an inner class so onPostExecute can assign the activity's imageAdapter and reach
     * its views on the main thread.
     */
    private class ReadImagesTask extends AsyncTask<Void, Integer, List<String>> {
        private Context context;

        private ReadImagesTask(Context context) {
            this.context = context;
        }

        @Override
        protected List<String> doInBackground(Void[] params) {
            List<String> list = null;
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] columns = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED};
            String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
            ContentResolver mContentResolver = context.getContentResolver();
            Cursor mCursor = mContentResolver.query(mImageUri, columns, null, null, sortOrder);
            if (mCursor != null) {
                // The list is sized to the cursor's row count, and the DATA column index is looked
                // up again for each row.
                List<String> imagePathList = new ArrayList<>(mCursor.getCount());
                while (mCursor.moveToNext()) {
                    imagePathList.add(mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                }
                // The cursor is closed here once every row has been read, before the list is
                // handed on.
                mCursor.close();
                list = imagePathList;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            imageAdapter = new KLCZIMGPhotoAlbumImageAdapter(KLCZIMGAlbumActivity.this, mSelectedNumber, strings, recyclerView);
            imageAdapter.setSelectedCount(mSelectedNumber);
            recyclerView.setAdapter(imageAdapter);
            recyclerView.scheduleLayoutAnimation();
            // The Handler is created on the main thread, so stopRefresh also runs there,
            // KLCZConsts.ONE_SECOND after the new adapter is attached.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshLayout.stopRefresh();
                }
            }, KLCZConsts.ONE_SECOND);
        }
    }
}
