/*
 * Fetches a baby's poll questions with a GET that puts the baby id in the path, then stores them
 * in Realm. Each returned question is tagged with that baby id. It also keeps any answer already
 * stored locally under the same question id, so a refetch does not wipe answers. Once the
 * questions are stored, a QuestionsReceived event with the response, baby id and list is posted on
 * HBEventBus. On a network error, a QuestionsReceived event built from the error is posted
 * instead, so subscribers hear back in both cases.
 */
package com.lornerel.api.poll;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.poll.QuestionsReceived;
import com.lornerel.model.poll.Question;

import io.realm.Realm;

import java.lang.reflect.Type;
import java.util.List;

public class FetchQuestionsRequest extends AuthorizedRequest<HBApiResponse<List<Question>>> implements
    HBApi.Polls
{
  private static final Type sType = new TypeToken<HBApiResponse<List<Question>>>() {}.getType();

  /**
   * Used both to tag the stored questions and to label the success event.
   */
  private Long mBabyId;

  private FetchQuestionsRequest(Long babyId, String method,
      Response.Listener<HBApiResponse<List<Question>>> listener, Response.ErrorListener errorListener)
  {
    super(sType, Method.GET, method, null, listener, errorListener);

    mBabyId = babyId;
  }

  public static final FetchQuestionsRequest newInstance(Long babyId,
      Response.Listener<HBApiResponse<List<Question>>> listener, Response.ErrorListener errorListener)
  {
    String method = getEndpointUrl("/service/app/question/v1/fetch/%s", babyId);
    return new FetchQuestionsRequest(babyId, method, listener, errorListener);
  }

  @Override protected void processResponseInTx(HBApiResponse<List<Question>> response) {
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    // All questions are written in one Realm transaction that is committed after the loop.
    for (Question question : response.getPayload())
    {
      // keep the answer already stored for this question
      Question oldQuestion = realm.where(Question.class).equalTo("mId", Long.valueOf(question.getId())).findFirst();
      // A question new to the device has no stored row, so it keeps the answer as the server sent
      // it.
      if (oldQuestion != null)
      {
        question.setAnswer(oldQuestion.getAnswer());
      }
      // The baby id comes from the request, not from the server's data, so every stored question
      // is linked to the baby that was asked for.
      question.setBabyId(mBabyId);
      // copyToRealmOrUpdate replaces a row with the same primary key, so refetching a question
      // overwrites it instead of duplicating it.
      realm.copyToRealmOrUpdate(question);
    }
    realm.commitTransaction();
    realm.close();
  }

  @Override protected void responseProcessed(HBApiResponse<List<Question>> response) {
    HBEventBus.getInstance().post(
        new QuestionsReceived(response, mBabyId, response.getPayload()));
  }

  @Override public void deliverError(VolleyError volleyError) {
    // super runs first so the normal error listener still fires before the event is posted.
    super.deliverError(volleyError);
    HBEventBus.getInstance().post(new QuestionsReceived(volleyError));
  }
}
