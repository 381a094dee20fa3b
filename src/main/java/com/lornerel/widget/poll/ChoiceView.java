/*
 * Shows one poll choice as its text, a progress bar and a percentage, and records a tap as the
 * question's answer. The set method binds a question and choice. While the view is attached it
 * listens for changes to that question, and each change or set call reruns update, which works out
 * this choice's share of responses and animates the bar. A tap writes or edits the question's
 * Answer in an async Realm transaction.
 */
package com.lornerel.widget.poll;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.lornerel.R;
import com.lornerel.databinding.ViewChoiceBinding;
import com.lornerel.model.poll.Answer;
import com.lornerel.model.poll.Choice;
import com.lornerel.model.poll.Question;

import io.realm.Realm;
import io.realm.RealmChangeListener;

/**
 * Layout used to represent a choice in a multiple choice question
 */
public class ChoiceView extends LinearLayout implements Animation.AnimationListener, RealmChangeListener<Question> {
    private Choice mChoice;//the choice that is being rendered
    private Question mQuestion;//the question that is being rendered
    private ViewChoiceBinding mBinding;
    /**
     * Set by the AnimationListener callbacks. While it is true, update leaves the bar alone rather
     * than starting another progress animation.
     */
    private boolean mIsAnimationRunning;
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Only the ids are captured here, because the transaction runs on another thread. Both
            // objects are looked up again by id inside it.
            final Long choiceId = mChoice.getId();
            final Long questionId = mQuestion.getId();

            final Realm realm = Realm.getDefaultInstance();
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    final Choice choice = realm.where(Choice.class)
                            .equalTo("mId", choiceId)
                            .findFirst();
                    final Question question = realm.where(Question.class)
                            .equalTo("mId", questionId)
                            .findFirst();

                    final Answer answer;
                    // A new Answer uses the question id as its primary key, so a question keeps a
                    // single answer and a later tap only switches its choice.
                    if (question.getAnswer() == null) {
                        answer = realm.createObject(Answer.class, questionId);
                        answer.setQuestion(question);
                        answer.setChoice(choice);
                    }
                    else {
                        answer = question.getAnswer();
                        answer.setChoice(choice);
                    }
                    answer.setUpdateDate(null);
                    realm.copyToRealmOrUpdate(answer);
                    question.setAnswer(answer);
                    realm.copyToRealmOrUpdate(question);
                }
            });
            realm.close();
        }
    };

    public ChoiceView(Context context) {
        super(context);
        init(context);
    }

    public ChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ChoiceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers only if set already supplied a question. If not, set itself registers once the
        // view is attached.
        if (mQuestion != null) {
            mQuestion.addChangeListener(this);
        }
    }

    @Override
    public void onChange(Question element) {
        // Takes the instance Realm delivers, then redraws from it.
        mQuestion = element;
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mQuestion != null) {
            mQuestion.removeChangeListener(this);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        mIsAnimationRunning = true;
        // Resets the bar at the start so the animation grows from empty.
        mBinding.progressBar.setProgress(0);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mIsAnimationRunning = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        mIsAnimationRunning = true;
    }

    /**
     * Initialize the view
     * @param context the view's context by which resources are fetched
     */
    private void init(@NonNull final Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setOnClickListener(mOnClickListener);
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_choice, this, true);
    }

    /**
     * Update the choice text and the percentage of responses
     * that picked this choice
     */
    private void update() {
        // Does nothing until the binding is inflated and set has supplied both a question and a
        // choice.
        if (mBinding == null || mChoice == null || mQuestion == null) {
            return;
        }

        final Answer answer = mQuestion.getAnswer();
        mBinding.text.setText(mChoice.getText());
        // With no answer yet, the percentage is hidden with INVISIBLE rather than GONE, so its
        // space in the layout is kept.
        if (answer == null) {
            mBinding.progressBar.setProgress(0);
            mBinding.percentage.setVisibility(View.INVISIBLE);
        }
        else {
            // The stored counts get one more response added: the numerator only when this is the
            // chosen choice, the total always. For example, with 3 of 9 stored responses on this
            // choice and the user also picking it, the result is 4 / 10 = 40%; had the user picked
            // another choice it is 3 / 10 = 30%.
            int numResponses = mChoice.getNumAnswers();
            if (mChoice.equals(answer.getChoice())) {
                numResponses++;
            }

            final int total = mQuestion.getTotalNumAnswers() + 1;
            final int percentage = Math.round(((float) numResponses / (float) total) * 100f);
            if (!mIsAnimationRunning) {
                // Animates the bar's progress property from 0 to the percentage over 250 ms, so
                // each update replays the fill from empty.
                final ValueAnimator progressAnimator = ObjectAnimator.ofInt(mBinding.progressBar, "progress", 0, percentage);
                progressAnimator.setDuration(250L)
                        .setInterpolator(new LinearInterpolator());
                progressAnimator.start();
            }
            mBinding.percentage.setVisibility(View.VISIBLE);
            mBinding.percentage.setText(percentage + "%");
        }
    }

    /**
     * Method used to set which question and choice to view
     * @param question the question to display
     * @param choice the choice to display
     */
    public void set(Question question, Choice choice) {
        // While attached, the change listener moves from the old question to the new one.
        if (isAttachedToWindow() && mQuestion != null) {
            mQuestion.removeChangeListener(this);
        }
        mQuestion = question;
        mChoice = choice;
        // When the view is not attached, onAttachedToWindow adds the listener later instead.
        if (isAttachedToWindow() && mQuestion != null) {
            mQuestion.addChangeListener(this);
        }

        update();
    }
}
