/*
 * Backs the share screen, where five button handlers, bound by ButterKnife in onViewCreated, each
 * log an analytics content view and a user action before doing their work. Export hands off to
 * CSVGeneratorTask. Tell-a-friend and social sharing build ShareCompat chooser intents, and
 * rate-us opens the app's store page. Feedback writes an email whose body carries device, app and
 * user details, and also a scale value when a scale is known.
 */
package com.lornerel.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ShareCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lornerel.HBApplication;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.content.csv.CSVGeneratorTask;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Scale;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.LogIt;

import java.util.List;

public class ShareFragment extends MainActivityFragment {

    public static final String TAG = ShareFragment.class.getName();

    public static ShareFragment newInstance() {
        return new ShareFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the @OnClick handlers to the inflated view, so this must run after onCreateView
        // has produced the layout holding the five buttons.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HBAnalyticsUtil.logContentView("Share");
    }

    @OnClick(R.id.export)
    public void onExportClicked() {
        HBAnalyticsUtil.logContentView("Export Data");
        LogIt.user(ShareFragment.class, "Pressed export btn");
        // The task receives the activity and the fragment manager, not this fragment.
        new CSVGeneratorTask(getActivity(), getFragmentManager()).execute();
    }

    @OnClick(R.id.tell_a_friend)
    public void onTellFriendClicked() {
        HBAnalyticsUtil.logContentView("Tell a Friend");
        LogIt.user(ShareFragment.class, "Pressed tell a friend btn");
        final String subject = getString(R.string.email_subject_tell_a_friend);
        final String htmlText = getString(R.string.email_body_tell_a_friend);

        // ShareCompat builds a send intent with a subject and an HTML body; the text/html type
        // limits the chooser to apps that accept that type.
        final ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity())
            .setSubject(subject)
            .setHtmlText(htmlText)
            .setChooserTitle(R.string.tell_friend)
            .setType("text/html");

        // startChooser wraps the intent in a chooser titled with R.string.tell_friend, so the user
        // picks the target app each time.
        builder.startChooser();
    }

    @OnClick(R.id.share_social)
    public void onShareSocialClicked() {
        HBAnalyticsUtil.logContentView("Share On Social Media");
        LogIt.user(ShareFragment.class, "Pressed share on social media btn");
        final String message = getString(R.string.body_social_media);

        final ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity())
            .setText(message)
            .setChooserTitle(R.string.share_social)
            .setType("text/plain");
        builder.startChooser();
    }

    @OnClick(R.id.rate_us)
    public void onRateUsClicked() {
        HBAnalyticsUtil.logContentView("Rate Us");
        LogIt.user(ShareFragment.class, "Pressed rate us btn");
        final String url = "https://play.google.com/store/apps/details?id=com.lornerel";
        // Opens the listing for the app's package with ACTION_VIEW; whichever installed app
        // handles that URL shows it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @OnClick(R.id.feedback)
    public void onFeedbackClicked() {
        HBAnalyticsUtil.logContentView("Feedback");
        LogIt.user(ShareFragment.class, "Pressed feedback btn");
        String body;

        final String osVersion = android.os.Build.VERSION.RELEASE;
        final String appName = getString(R.string.app_name);
        final String appVersion = HBApplication.getVersion();
        // getCurrentUser() and its id must be non-null here, or toString() throws before any email
        // is built.
        final String userId = HBPreferences.INSTANCE.getCurrentUser().getId().toString();

        // Picks one of three paths to the body: the scale preference is set and at least one Scale
        // row exists, which gives the scale template with that row's getLast6(); or the preference
        // is set but the table is empty; or the preference is unset. The last two both fall back
        // to the plain template.
        if (HBPreferences.INSTANCE.hasScale()) {
            // limit(1) with no ordering takes whichever row the query returns first, so only one
            // scale is ever reported.
            final List<Scale> scales = HBDataBase.getInstance().getSession().getScaleDao().queryBuilder().limit(1).list();
            if (scales.size() > 0) {
                final Scale scale = scales.get(0);
                // The format arguments are positional: app name, device model, app version, OS
                // release, last6, then user id. The plain template takes the same list without
                // last6.
                body = getString(R.string.email_body_feedback_scale, appName, Build.MODEL, appVersion, osVersion, scale.getLast6(), userId);
            } else {
                body = getString(R.string.email_body_feedback, appName, Build.MODEL, appVersion, osVersion, userId);
            }
        } else {
            body = getString(R.string.email_body_feedback, appName, Build.MODEL, appVersion, osVersion, userId);
        }

        // ACTION_SENDTO with the address URI from R.string.feedback_email restricts the handlers
        // to apps that accept that URI.
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getString(R.string.feedback_email)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject_feedback));

        // Html.fromHtml turns the HTML-formatted template into styled text, so any markup in the
        // resource is not sent literally.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        // If no app can handle the intent, the failure is only logged and the user sees nothing.
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            LogIt.user(ShareFragment.class, "No app available to send feedback email");
        }
    }

    @Override
    protected String getJumpDateDialogTag() {
        return null;
    }
}
