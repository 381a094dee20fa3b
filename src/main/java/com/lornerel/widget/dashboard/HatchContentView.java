/*
 * Shows a collapsible dashboard section holding a tip and up to five unanswered choice questions
 * for the entry's baby, inflated with data binding into a vertical layout. setHatchContentEntry
 * stores the entry and rebuilds the item rows from a Realm query, then adds or removes the content
 * container to match the entry's expanded flag. The header listener flips that same flag, moves
 * the container in or out, and records the collapsed state in preferences under HATCH_HANDBOOK. It
 * then posts a toggle event on the event bus. The header listener reads the stored entry, so an
 * entry must be set before the header is clicked.
 */
package com.lornerel.widget.dashboard;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.databinding.HatchContentItemBinding;
import com.lornerel.databinding.ViewHatchContentBinding;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.dashboard.OnSectionHeaderToggle;
import com.lornerel.model.poll.Question;
import com.lornerel.ui.DashboardFragment;
import com.lornerel.ui.poll.HatchPollActivity;

import io.realm.Realm;

import java.util.List;

public class HatchContentView extends LinearLayout {

    //region Fields
    public static final String HATCH_HANDBOOK = "HATCH-HANDBOOK";
    @Nullable
    private ViewHatchContentBinding mBinding;

    @Nullable
    private DashboardFragment.DashboardData.HatchContentEntry mHatchContentEntry;
    //endregion

    private View.OnClickListener mHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HBPreferences.Editor editor = HBPreferences.Editor.edit();
            // Collapsing detaches the whole content container instead of hiding it; expanding
            // appends it again after the header.
            if (mHatchContentEntry.isExpanded()) {
                mHatchContentEntry.setExpanded(false);
                removeView(mBinding.contentContainer);
                editor.addCollapsedSection(HATCH_HANDBOOK);
                mBinding.toggleBtn.setImageResource(R.drawable.ic_arrow_down);
            } else {
                addView(mBinding.contentContainer);
                mHatchContentEntry.setExpanded(true);
                editor.removeCollapsedSection(HATCH_HANDBOOK);
                mBinding.toggleBtn.setImageResource(R.drawable.ic_arrow_up);
            }
            // The preference change from either branch is saved here, then bus subscribers are
            // told that a section header toggled.
            editor.apply();
            HBEventBus.getInstance().post(new OnSectionHeaderToggle());
        }
    };

    //region Ctor
    public HatchContentView(Context context) {
        super(context);
        init(context);
    }

    public HatchContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HatchContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HatchContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    //endregion

    private void init(Context context) {
        // Vertical so the header and the re-added content container stack one above the other.
        this.setOrientation(HatchContentView.VERTICAL);
        // Attaching to this view makes the inflated layout its child, which later lets the
        // container be removed and re-added.
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_hatch_content, this, true);
        mBinding.header.setOnClickListener(mHeaderClickListener);
    }

    private void update() {
        if (mBinding == null) {
            return;
        }
        // The instance stays open until every question's id and text have been copied into rows,
        // and is closed once the rows are built.
        Realm realm = Realm.getDefaultInstance();

        String tip = mHatchContentEntry.getTip();
        // A null or empty tip means no tip row is added.
        boolean hasTip = !TextUtils.isEmpty(tip);

        // questions
        List<Question> questions = realm.where(Question.class)
                .equalTo("mBabyId", mHatchContentEntry.getBaby().getId())
                .equalTo("mAnswerType", "Choice")
                .equalTo("mDeleted", false)
                .isNull("mAnswer")
                .findAllSorted("mPriority");
        // The query keeps this baby's undeleted Choice questions with no answer, sorted by
        // mPriority. Only the first five are shown, so eight matches become the five
        // lowest-priority values.
        if (questions.size() > 5) {
            questions = questions.subList(0, 5);
        }

        // With neither a tip nor a question, the list is emptied and the empty view shown in its
        // place.
        if (!hasTip && questions.isEmpty()) {
            mBinding.items.removeAllViews();
            mBinding.items.setVisibility(View.GONE);
            mBinding.emptyView.setVisibility(View.VISIBLE);
        } else {
            // Rows are cleared before rebuilding, so repeated setHatchContentEntry calls do not
            // stack duplicate rows.
            mBinding.items.removeAllViews();
            mBinding.items.setVisibility(View.VISIBLE);
            mBinding.emptyView.setVisibility(View.GONE);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            HatchContentItemBinding itemBinding;
            if (hasTip) {
                itemBinding = DataBindingUtil.inflate(inflater, R.layout.hatch_content_item, mBinding.items, false);
                itemBinding.itemTextLb.setText(Html.fromHtml(tip));
                itemBinding.itemTitleLb.setText(R.string.hatch_baby_tip);
                itemBinding.indicatorImg.setImageResource(R.drawable.icon_hatchtip_dashboard_feed);
                itemBinding.itemTitleLb.setTextColor(getContext().getResources().getColor(R.color.persian_red));
                mBinding.items.addView(itemBinding.getRoot());
            }
            if (!questions.isEmpty()) {
                int counter = 0;
                for (Question question : questions) {
                    // The counter counts question rows already added and stays below the list size
                    // inside the loop, so a divider goes before every question row, the first
                    // included.
                    if (counter < questions.size()) {
                        View divider = new View(getContext());
                        divider.setBackgroundResource(R.drawable.list_divider);
                        mBinding.items.addView(divider);
                    }

                    itemBinding = DataBindingUtil.inflate(inflater, R.layout.hatch_content_item, mBinding.items, false);
                    // The question id is kept as a Long tag, so the shared click handler can read
                    // which question to open in the poll screen.
                    itemBinding.getRoot().setTag(Long.valueOf(question.getId()));
                    itemBinding.getRoot().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Long questionId = (Long) v.getTag();
                            v.getContext().startActivity(HatchPollActivity.makeIntent(v.getContext(), questionId));
                        }
                    });
                    // Question text is cut to two lines with a trailing ellipsis; the tip row has
                    // no such limit.
                    itemBinding.itemTextLb.setMaxLines(2);
                    itemBinding.itemTitleLb.setText(R.string.hatch_poll);
                    itemBinding.indicatorImg.setImageResource(R.drawable.ic_poll);
                    itemBinding.itemTextLb.setEllipsize(TextUtils.TruncateAt.END);
                    itemBinding.itemTextLb.setText(Html.fromHtml(question.getText()));
                    itemBinding.itemTitleLb.setTextColor(getContext().getResources().getColor(R.color.hippie_blue));
                    mBinding.items.addView(itemBinding.getRoot());
                    counter++;
                }
            }
        }

        realm.close();

        // collapse/uncollapse view
        if (mHatchContentEntry.isExpanded()) {
            mBinding.toggleBtn.setImageResource(R.drawable.ic_arrow_up);
            if (mBinding.contentContainer.getParent() == null) {
                addView(mBinding.contentContainer);
            }
        } else {
            mBinding.toggleBtn.setImageResource(R.drawable.ic_arrow_down);
            if (indexOfChild(mBinding.contentContainer) >= 0) {
                removeView(mBinding.contentContainer);
            }
        }
    }

    public void setHatchContentEntry(DashboardFragment.DashboardData.HatchContentEntry hatchContentEntry) {
        mHatchContentEntry = hatchContentEntry;
        update();
    }

}
