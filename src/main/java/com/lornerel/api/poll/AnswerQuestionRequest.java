/*
 * Sends the user's answer to one poll question and records the sync on the stored answer.
 * newInstance reads the question's answer into a JSON body holding the choice id, question id and
 * baby id, and keeps only the question id. When the reply arrives, processResponseInTx opens the
 * default Realm and finds the question by that id. It sets the answer's update date to now and its
 * retry count to zero, then commits and closes the Realm.
 */
package com.lornerel.api.poll;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.model.poll.Answer;
import com.lornerel.model.poll.Question;
import com.lornerel.util.DateUtil;

import io.realm.Realm;

import java.lang.reflect.Type;

public class AnswerQuestionRequest extends AuthorizedRequest<HBApiResponse> implements
    HBApi.Polls
{
  public static final int MAX_NUM_RETRIES = 5;

  /**
   * A raw HBApiResponse is used because the reply's payload is never read here.
   */
  private static final Type sType = new TypeToken<HBApiResponse>() {}.getType();

  /**
   * Only the id is kept, not the Question, so the record is looked up afresh in its own Realm
   * instance when the reply comes.
   */
  private Long mQuestionId;

  private AnswerQuestionRequest(Long questionId, String method, String body,
      Response.Listener<HBApiResponse> listener, Response.ErrorListener errorListener)
  {
    super(sType, Method.POST, method, body, listener, errorListener);

    mQuestionId = questionId;
  }

  public static AnswerQuestionRequest newInstance(Question question,
      Response.Listener<HBApiResponse> listener, Response.ErrorListener errorListener)
  {
    String method = getEndpointUrl("/service/app/question/v1/answer");
    Answer answer = question.getAnswer();
    JsonObject body = new JsonObject();
    // When no choice is set, Gson's addProperty stores a JSON null, so the body holds
    // "choiceId":null rather than leaving the key out.
    body.addProperty("choiceId", answer.getChoice() == null ? null: Long.valueOf(answer.getChoice().getId()));
    body.addProperty("questionId", Long.valueOf(question.getId()));
    body.addProperty("babyId", Long.valueOf(question.getBabyId()));

    return new AnswerQuestionRequest(question.getId(), method, body.toString(), listener,
        errorListener);
  }

  @Override protected void processResponseInTx(HBApiResponse hbApiResponse) {
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    // The lookup matches the "mId" field against the id saved at creation, and the answer on this
    // record is the one updated.
    Question question = realm.where(Question.class).equalTo("mId", mQuestionId).findFirst();
    question.getAnswer().setUpdateDate(DateUtil.now());
    // After a successful send, the retry count starts again from zero.
    question.getAnswer().setNumRetries(0);
    // copyToRealmOrUpdate is called inside the open transaction, and the changes only persist once
    // commitTransaction runs next.
    realm.copyToRealmOrUpdate(question);
    realm.commitTransaction();
    realm.close();
  }

  @Override protected void responseProcessed(HBApiResponse hbApiResponse) {

  }
}
