/*
 * Base for data-bound activities: onCreate opens a Realm for the activity's lifetime, inflates the
 * subclass's layout into mBinding and installs the subclass's toolbar, and onDestroy closes the
 * Realm. Subclasses supply the layout id and the toolbar. setToolbarTitle renders a styled title,
 * optionally followed by the current baby's name.
 */
package com.lornerel.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.dao.Baby;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.realm.Realm;

public abstract class HBActivity<T extends ViewDataBinding> extends RxAppCompatActivity {

    protected Realm mRealm;
    protected T mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each activity instance gets its own Realm, closed in onDestroy; subclasses may use
        // mRealm between the two.
        mRealm = Realm.getDefaultInstance();
        mBinding = DataBindingUtil.setContentView(this, getContentViewResId());

        // Asked for only after binding, so a subclass may return a view held by mBinding; null
        // skips the action bar setup.
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(shouldDisplayHomeAsUpEnabled());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept inflation so the Calligraphy fonts
        // apply.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mRealm.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // By default Up behaves like Back; subclasses can override this.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected abstract int getContentViewResId();

    protected abstract Toolbar getToolbar();

    protected boolean shouldDisplayHomeAsUpEnabled() {
        return false;
    }

    protected void setToolbarTitle(int title) {
        setToolbarTitle(title, true);
    }

    protected void setToolbarTitle(int title, boolean showBaby) {
        SpannableStringBuilder titleBuilder = new SpannableStringBuilder(getString(title));

        // An INCLUSIVE_EXCLUSIVE span does not grow at its end, so the text appended below stays
        // outside this medium-weight span.
        titleBuilder.setSpan(TypefaceUtils.getSpan(TypefaceUtils.load(getAssets(), getString(R.string.gotham_rnd_medium))),
                0, titleBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        if (showBaby) {
            Baby baby = HBPreferences.INSTANCE.getCurrentBaby();
            // With no current baby the name is empty, and the two spans below cover zero
            // characters.
            String babyName = baby == null ? "" : baby.getName();
            titleBuilder.append(" ").append(babyName);

            // The spans cover only the name, not the space: for title "Hi" and name "Ava" the text
            // is "Hi Ava", length 6, so both spans run from 3 to 6.
            titleBuilder.setSpan(new RelativeSizeSpan(0.85f), titleBuilder.length() - babyName.length(),
                    titleBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            titleBuilder.setSpan(TypefaceUtils.getSpan(TypefaceUtils.load(getAssets(), getString(R.string.gotham_rnd_book))),
                    titleBuilder.length() - babyName.length(), titleBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        setTitle(titleBuilder);
    }
}
