/*
 * Base fragment that inflates a data-bound layout, keeps its host as an AppCompatActivity and can
 * install its own toolbar on that host. Each fragment opens a Realm and registers with the app
 * event bus in onCreate, and releases both in onDestroy, so it receives events even while it has
 * no view.
 */
package com.lornerel.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lornerel.event.HBEventBus;
import com.trello.rxlifecycle.components.RxFragment;

import io.realm.Realm;

public abstract class HBFragment<T extends ViewDataBinding> extends RxFragment {

    protected Realm mRealm;
    protected AppCompatActivity mActivity;
    protected T mBinding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, getLayoutResId(), container, false);

        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            // mActivity is set during attach, which comes before view creation, so it is non-null
            // here.
            mActivity.setSupportActionBar(toolbar);
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(shouldDisplayHomeAsUpEnabled());
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        onAttachSafe(activity);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        onAttachSafe(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRealm = Realm.getDefaultInstance();
        HBEventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mRealm.close();
        HBEventBus.getInstance().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the fragment holds no host reference between detach and the next attach.
        mActivity = null;
    }

    protected void onAttachSafe(Context context) {
        if (context instanceof AppCompatActivity) {
            mActivity = (AppCompatActivity) context;
        } else {
            // Any other kind of host fails at attach time.
            throw new RuntimeException("AppCompatActivity required!");
        }
    }

    protected abstract int getLayoutResId();

    protected Toolbar getToolbar() {
        return null;
    }

    protected boolean shouldDisplayHomeAsUpEnabled() {
        return false;
    }
}
