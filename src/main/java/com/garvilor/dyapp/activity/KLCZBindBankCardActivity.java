/*
 * Hosts the bank-card screen in R.id.container. It shows the bind form when KLCZConfig holds no
 * card number and the unbind view when one is stored. The two public switch methods swap between
 * these fragments, each looking up the fragment by the same tag used when it was first added.
 * Umeng session tracking is paired across onResume and onPause.
 */
package com.garvilor.dyapp.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.fragment.KLCZBaseFragment;
import com.garvilor.dyapp.activity.fragment.KLCZBindBankFragment;
import com.garvilor.dyapp.activity.fragment.KLCZUnBindBankFragment;
import com.garvilor.dyapp.config.KLCZConfig;
import com.umeng.analytics.MobclickAgent;

public class KLCZBindBankCardActivity extends KLCZBaseActivity implements KLCZBaseFragment.OnFragmentInteractionListener {
    private FragmentManager fManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank_card);
        fManager = getSupportFragmentManager();
        // On a restore the container has its form back already, with what was typed in it.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction ft = fManager.beginTransaction();
        // An empty or null card number means no card is bound yet.
        if (TextUtils.isEmpty(KLCZConfig.getBankCardNo())) {
            KLCZBaseFragment mBindBankFragment = KLCZBindBankFragment.newInstance();
            // add and replace end the same here, because the container is still empty on a fresh
            // start.
            ft.add(R.id.container, mBindBankFragment, "KLCZBindBankFragment");
        } else {
            KLCZBaseFragment mUnBindBankFragment = KLCZUnBindBankFragment.newInstance();
            ft.replace(R.id.container, mUnBindBankFragment, "KLCZUnBindBankFragment");
        }
        // Commits even if the state has already been saved, accepting that this transaction may be
        // lost on a restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume is matched by the onPause call below, so Umeng can measure the session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void setSwitchUnBindListener() {
        FragmentTransaction ft = fManager.beginTransaction();
        // Reuses a fragment kept by the manager under this tag; the tag must match the one used in
        // onCreate, or a new instance is made each time.
        KLCZUnBindBankFragment mUnBindBankFragment = (KLCZUnBindBankFragment) fManager.findFragmentByTag("KLCZUnBindBankFragment");
        if (mUnBindBankFragment == null) {
            mUnBindBankFragment = KLCZUnBindBankFragment.newInstance();
        }
        ft.replace(R.id.container, mUnBindBankFragment, "KLCZUnBindBankFragment")
                .commitAllowingStateLoss();
    }

    public void setSwitchBindListener() {
        FragmentTransaction ft = fManager.beginTransaction();
        // Same lookup as the unbind switch, keyed by the bind fragment's tag from onCreate.
        KLCZBindBankFragment mBindBankFragment = (KLCZBindBankFragment) fManager.findFragmentByTag("KLCZBindBankFragment");
        if (mBindBankFragment == null) {
            mBindBankFragment = KLCZBindBankFragment.newInstance();
        }
        ft.replace(R.id.container, mBindBankFragment, "KLCZBindBankFragment")
                .commitAllowingStateLoss();
    }
}
