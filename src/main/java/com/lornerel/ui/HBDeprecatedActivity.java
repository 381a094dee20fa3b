/*
 * Older base activity that sets its layout by id and binds ButterKnife views instead of using data
 * binding. It wraps the context with ViewPump for fonts and builds the same styled toolbar title
 * as HBActivity, but it opens no Realm and installs no toolbar.
 */
package com.lornerel.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.dao.Baby;

import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public abstract class HBDeprecatedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContentView());
        // Must come after setContentView, because ButterKnife finds the annotated views in the
        // inflated layout.
        ButterKnife.bind(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    protected void setToolbarTitle(int title) {
        setToolbarTitle(title, true);
    }

    /**
     * Uses the same spans as HBActivity: the title in the medium face, then a space and the
     * current baby's name at 85% size in the book face, with an empty name when there is no baby.
     */
    protected void setToolbarTitle(int title, boolean showBaby) {
        SpannableStringBuilder titleBuilder = new SpannableStringBuilder(getString(title));

        titleBuilder.setSpan(TypefaceUtils.getSpan(TypefaceUtils.load(getAssets(), getString(R.string.gotham_rnd_medium))),
                0, titleBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        if (showBaby) {
            Baby baby = HBPreferences.INSTANCE.getCurrentBaby();
            String babyName = baby == null ? "" : baby.getName();
            titleBuilder.append(" ").append(babyName);

            titleBuilder.setSpan(new RelativeSizeSpan(0.85f), titleBuilder.length() - babyName.length(),
                    titleBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            titleBuilder.setSpan(TypefaceUtils.getSpan(TypefaceUtils.load(getAssets(), getString(R.string.gotham_rnd_book))),
                    titleBuilder.length() - babyName.length(), titleBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        setTitle(titleBuilder);
    }

    protected abstract int getContentView();
}
