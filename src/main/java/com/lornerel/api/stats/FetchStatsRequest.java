/*
 * Fetches the stats for one baby with an authorized GET and stores them in the local database. On
 * success, processResponseInTx stamps the requested baby id onto the payload and saves it with
 * insertOrReplace. responseProcessed then posts a StatsReceived event carrying the response. On
 * failure, the base error delivery runs first and then a StatsReceived event carrying the error is
 * posted, so event-bus listeners hear about both outcomes.
 */
package com.lornerel.api.stats;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Stats;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.stats.StatsReceived;

import java.lang.reflect.Type;

public class FetchStatsRequest
    extends AuthorizedRequest<HBApiResponse<Stats>>
    implements HBApi.Stats
{
  /**
   * Gson needs a TypeToken to keep the generic HBApiResponse<Stats> type that erasure would lose;
   * one static instance serves every request.
   */
  private static final Type sType = new TypeToken<HBApiResponse<Stats>>() {}.getType();

  private long mBabyId;
  private long mMemberId;

  public static final FetchStatsRequest newInstance(
      long memberId, long babyId,
      Response.Listener<HBApiResponse<Stats>> listener,
      Response.ErrorListener errorListener
  )
  {
    // The baby id fills the %s in the path, e.g. babyId 42 gives ".../stats/v1/fetch/42".
    String url = getEndpointUrl("/service/app/stats/v1/fetch/%s", babyId);
    return new FetchStatsRequest(
        Method.GET,
        url,
        memberId,
        babyId,
        listener,
        errorListener
    );
  }

  /**
   * With no listeners passed, callers learn the outcome only through the StatsReceived event
   * posted on the event bus.
   */
  public static final FetchStatsRequest newInstance(long memberId, long babyId)
  {
    return newInstance(
        memberId,
        babyId,
        null,
        null
    );
  }

  private FetchStatsRequest(
      int method,
      String url,
      long memberId,
      long babyId,
      Response.Listener<HBApiResponse<Stats>> listener,
      Response.ErrorListener errorListener
  )
  {
    // A GET carries no body, so null is passed in the body position.
    super(
        sType,
        method,
        url,
        null,
        listener,
        errorListener
    );

    mBabyId = babyId;
    mMemberId = memberId;
  }

  @Override protected void processResponseInTx(HBApiResponse<Stats> response)
  {
    Stats stats = response.getPayload();
    // The payload's baby id is overwritten with the requested one, so the stored row is tied to
    // the baby this request asked about whatever the payload held.
    stats.setBabyId(mBabyId);
    HBDataBase.getInstance().getSession().getStatsDao().insertOrReplace(stats);
  }

  @Override protected void responseProcessed(HBApiResponse<Stats> response)
  {
    HBEventBus.getInstance().post(new StatsReceived(response));
  }

  @Override public void deliverError(VolleyError error)
  {
    // The base error delivery runs before the event is posted, so the error listener sees the
    // failure first.
    super.deliverError(error);

    HBEventBus.getInstance().post(new StatsReceived(error));
  }
}
