/*
 * Event for poll questions fetched for one baby. On success it holds the response, the baby id and
 * the question list. On failure it keeps only the exception, so check for failure before reading
 * the id or the list.
 */
package com.lornerel.event.data.poll;

import com.lornerel.api.HBApiResponse;
import com.lornerel.event.HBApiEvent;
import com.lornerel.model.poll.Question;

import java.util.List;

public class QuestionsReceived extends HBApiEvent {
    private static final String NAME = QuestionsReceived.class.getName();
    private final List<Question> mQuestions;
    private final Long mBabyId;

    public QuestionsReceived(HBApiResponse response, Long babyId, List<Question> questions) {
        super(NAME, response);
        mBabyId = babyId;
        mQuestions = questions;
    }

    public QuestionsReceived(Exception e) {
        super(NAME, e);
        // Both fields stay null on failure, because no baby id or question list is available.
        mBabyId = null;
        mQuestions = null;
    }

    public List<Question> getQuestions() {
        return mQuestions;
    }

    public Long getBabyId() {
        return mBabyId;
    }
}
