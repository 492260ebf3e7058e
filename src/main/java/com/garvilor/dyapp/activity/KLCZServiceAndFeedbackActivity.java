/*
 * Shows a service and feedback page: one entry starts a phone call to customer service, another
 * opens the feedback form, and the back-only title bar closes the page.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.umeng.analytics.MobclickAgent;

public class KLCZServiceAndFeedbackActivity extends KLCZBaseActivity implements
        KLCZTitleBarView.OnOptionClickListener, View.OnClickListener{
    private KLCZTitleBarView mTitleBar;
    private TextView phoneCustomerService;
    private RelativeLayout feedbackLayout;
    private TextView mDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_and_feedback);
        // Views are looked up first because initData and initListeners both use them.
        initView();
        initData();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The page name must be the same string in onPageStart and onPageEnd so the analytics page
        // session pairs up.
        MobclickAgent.onPageStart("服务与反馈");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("服务与反馈");
    }

    private void initView() {
        mTitleBar = (KLCZTitleBarView) findViewById(R.id.klczTitleBar);
        phoneCustomerService = (TextView) findViewById(R.id.phoneCustomerService);
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedback);
        mDescription = (TextView) findViewById(R.id.description);

    }

    private void initData() {
        mTitleBar.setTitle(R.string.serviceAndFeedback);
        // Only the back action is shown, so onOptionClick needs no text-action case.
        mTitleBar.setActionType(KLCZTitleBarView.TYPE_BACK);
        mDescription.setText(R.string.feedback);
    }

    private void initListeners() {
        mTitleBar.setOptionClickListener(this);
        phoneCustomerService.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phoneCustomerService:
                // Hands the customer-service number to the shared call helper.
                KLCZCommonUtils.jumpToCallActivity(this,"400-000-0000");
                break;
            case R.id.feedback:
                // Opens the feedback form on top of this page, so returning from it lands back
                // here.
                Intent intent = new Intent(this, KLCZFeedbackActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onOptionClick(int action) {
        switch (action) {
            // Only the back action is handled, and it closes the page; other actions are ignored.
            case KLCZTitleBarView.ACTION_BACK:
                finish();
                break;

        }
    }
}
