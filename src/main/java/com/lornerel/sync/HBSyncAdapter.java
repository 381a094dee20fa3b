/*
 * Provides a base sync adapter that talks to the server through blocking Volley futures and
 * manages the one account the framework syncs against. Subclasses call fetchEntries to pull one
 * kind of server data and record counts and failures in the framework's SyncResult, and syncEntry
 * to push a single local add, edit or delete. Each request is queued on the shared HBVolleyClient
 * with one RequestFuture acting as both success and error listener, then the calling thread blocks
 * on get() until the reply arrives. The static helpers register, remove, look up and manually
 * trigger sync for the account of ACCOUNT_TYPE, which must be registered and syncable before the
 * framework will run the adapter for a content authority.
 */
package com.lornerel.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonSyntaxException;
import com.lornerel.HBApplication;
import com.lornerel.R;
import com.lornerel.account.GenericAccountService;
import com.lornerel.api.HBApiResponse;
import com.lornerel.api.HBVolleyClient;
import com.lornerel.api.advice.FetchPendingAdviceRequest;
import com.lornerel.api.diaper.AddDiaperRequest;
import com.lornerel.api.diaper.DeleteDiaperRequest;
import com.lornerel.api.diaper.EditDiaperRequest;
import com.lornerel.api.error.HBApiError;
import com.lornerel.api.feeding.AddFeedingRequest;
import com.lornerel.api.feeding.DeleteFeedingRequest;
import com.lornerel.api.feeding.EditFeedingRequest;
import com.lornerel.api.length.AddLengthRequest;
import com.lornerel.api.length.DeleteLengthRequest;
import com.lornerel.api.length.EditLengthRequest;
import com.lornerel.api.note.AddNoteRequest;
import com.lornerel.api.note.DeleteNoteRequest;
import com.lornerel.api.note.EditNoteRequest;
import com.lornerel.api.poll.FetchQuestionsRequest;
import com.lornerel.api.pumping.AddPumpingRequest;
import com.lornerel.api.pumping.DeletePumpingRequest;
import com.lornerel.api.pumping.EditPumpingRequest;
import com.lornerel.api.refresh.ExtendedMemberDataRequest;
import com.lornerel.api.refresh.MemberDataResponse;
import com.lornerel.api.refresh.RefreshRequest;
import com.lornerel.api.refresh.RefreshResponse;
import com.lornerel.api.scale.FetchScalesRequest;
import com.lornerel.api.sleep.AddSleepRequest;
import com.lornerel.api.sleep.DeleteSleepRequest;
import com.lornerel.api.sleep.EditSleepRequest;
import com.lornerel.api.stats.FetchStatsRequest;
import com.lornerel.api.weight.AddWeightRequest;
import com.lornerel.api.weight.DeleteWeightRequest;
import com.lornerel.api.weight.EditWeightRequest;
import com.lornerel.dao.Advice;
import com.lornerel.dao.Diaper;
import com.lornerel.dao.Feeding;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Length;
import com.lornerel.dao.Note;
import com.lornerel.dao.Pumping;
import com.lornerel.dao.Scale;
import com.lornerel.dao.Sleep;
import com.lornerel.dao.Stats;
import com.lornerel.dao.Weight;
import com.lornerel.model.EntryType;
import com.lornerel.model.poll.Question;
import com.lornerel.util.DateUtil;
import com.lornerel.util.LogIt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.ExecutionException;

import timber.log.Timber;

/**
 * This is an abstract class that handles fetch, and sync for different entry types
 * It also takes care of creating, removing sync account and triggering sync
 */
@SuppressWarnings("unused")
public abstract class HBSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Action codes passed to syncEntry through the Action annotation; syncEntry's switches act on
     * ADD, EDIT and DELETE, and FETCH matches none of their cases.
     */
    protected static final int FETCH = 0;
    protected static final int ADD = 1;
    protected static final int EDIT = 2;
    protected static final int DELETE = 3;
    /**
     * Read from a string resource through the application singleton when this class is loaded, so
     * the application instance must already exist by then; every account helper below registers or
     * looks up accounts by this one type.
     */
    public static final String ACCOUNT_TYPE
            = HBApplication.getInstance().getString(R.string.account_type);

    /**
     * Passes straight to the framework base class.
     */
    public HBSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Also passes straight to the base class; allowParallelSyncs set to true lets the framework
     * run syncs for different accounts at the same time.
     */
    public HBSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    /**
     * sync operation has been cancelled.
     */
    @Override
    public void onSyncCanceled() {
        // Only logging comes before the base behaviour; the framework's default cancel interrupts
        // the sync thread, which is what makes a blocked future.get() in fetchEntries or syncEntry
        // throw InterruptedException.
        LogIt.d(this, "Sync Canceled");
        Timber.w("sync cancelled");
        super.onSyncCanceled();
    }

    /**
     * fetch entries from server
     *
     * @param entryType the entry type to fetch
     * @param result   result of the sync; records the number of fetched entries
     */
    @SuppressWarnings("WeakerAccess")
    protected void fetchEntries(Long memberId, Long babyId, EntryType entryType, SyncResult result) {
        // Every branch blocks on future.get(), so this must run on a background thread such as the
        // sync thread. A server reply with a non-success status sets databaseError on the
        // SyncResult, while an exception from the future is only logged at the end and leaves the
        // result untouched.
        try {
            // Stays null for entry types no branch handles, and null never equals success, so
            // those types end in the retry warning below.
            HBApiResponse.Status responseStatus = null;

            // POLL uses only babyId, SCALE and EXTENDED_MEMBER_DATA use neither id, and ADVICE,
            // STATS and REFRESH send both. Other types send no request, leave responseStatus null
            // and log the failure warning below.
            switch (entryType) {
                case POLL:
                    RequestFuture<HBApiResponse<List<Question>>> futureQuestions
                            = RequestFuture.newFuture();
                    HBVolleyClient.INSTANCE.addNewRequest(
                            FetchQuestionsRequest.newInstance(babyId, futureQuestions, futureQuestions)
                    );
                    // The whole question list counts as a single entry, whatever its size, unlike
                    // SCALE, which counts each item.
                    responseStatus = futureQuestions.get().getStatus();

                    if (responseStatus == HBApiResponse.Status.success) {
                        result.stats.numEntries++;
                    } else {
                        // databaseError is a hard error on SyncResult, so the framework treats
                        // this sync as failed.
                        result.databaseError = true;
                    }
                    break;
                case ADVICE:
                    RequestFuture<HBApiResponse<Advice>> futureAdvice
                            = RequestFuture.newFuture();
                    HBVolleyClient.INSTANCE.addNewRequest(
                            FetchPendingAdviceRequest.newInstance(memberId, babyId, futureAdvice,
                                    futureAdvice)
                    );
                    // Pending advice counts as one entry on success.
                    responseStatus = futureAdvice.get().getStatus();

                    if (responseStatus == HBApiResponse.Status.success) {
                        result.stats.numEntries++;
                    } else {
                        result.databaseError = true;
                    }
                    break;
                case STATS:
                    RequestFuture<HBApiResponse<Stats>> futureStats
                            = RequestFuture.newFuture();
                    HBVolleyClient.INSTANCE.addNewRequest(
                            FetchStatsRequest.newInstance(memberId, babyId, futureStats, futureStats)
                    );
                    // Stats arrive as one object and count as one entry.
                    responseStatus = futureStats.get().getStatus();

                    if (responseStatus == HBApiResponse.Status.success) {
                        result.stats.numEntries++;
                    } else {
                        result.databaseError = true;
                    }
                    break;
                case SCALE:
                    RequestFuture<HBApiResponse<List<Scale>>> futureScale
                            = RequestFuture.newFuture();
                    HBVolleyClient.INSTANCE.addNewRequest(
                            FetchScalesRequest.newInstance(futureScale, futureScale)
                    );

                    // The response is kept so the payload size can be read after the status check;
                    // for example three scales returned raise numEntries by 3.
                    HBApiResponse<List<Scale>> scalesResponse = futureScale.get();
                    responseStatus = scalesResponse.getStatus();

                    if (responseStatus == HBApiResponse.Status.success) {
                        result.stats.numEntries += scalesResponse.getPayload().size();
                    } else {
                        result.databaseError = true;
                    }
                    break;
                case REFRESH:
                    RequestFuture<HBApiResponse<RefreshResponse>> futureRefresh
                            = RequestFuture.newFuture();
                    HBVolleyClient.INSTANCE.addNewRequest(
                            RefreshRequest.newInstance(memberId, babyId, futureRefresh, futureRefresh)
                    );

                    // Kept in a local so the eight payload lists can be read after the status
                    // check.
                    HBApiResponse<RefreshResponse> refreshResponse = futureRefresh.get();
                    responseStatus = refreshResponse.getStatus();

                    if (responseStatus == HBApiResponse.Status.success) {
                        // Sums the sizes of the eight payload lists; for example 2 alerts, 3
                        // feedings and 1 sleep with the other lists empty add 6. Each list is read
                        // with size(), so on success the payload and every list must be non-null.
                        result.stats.numEntries += refreshResponse.getPayload().getAlerts().size();
                        result.stats.numEntries += refreshResponse.getPayload().getDiapers().size();
                        result.stats.numEntries +=
                                refreshResponse.getPayload().getFeedings().size();
                        result.stats.numEntries += refreshResponse.getPayload().getLengths().size();
                        result.stats.numEntries += refreshResponse.getPayload().getNotes().size();
                        result.stats.numEntries += refreshResponse.getPayload().getPhotos().size();
                        result.stats.numEntries += refreshResponse.getPayload().getSleeps().size();
                        result.stats.numEntries +=
                                refreshResponse.getPayload().getWeights().size();
                    } else {
                        result.databaseError = true;
                    }
                    break;
                case EXTENDED_MEMBER_DATA:
                    RequestFuture<HBApiResponse<MemberDataResponse>> futureExtendedMemberData
                            = RequestFuture.newFuture();
                    HBVolleyClient.INSTANCE.addNewRequest(ExtendedMemberDataRequest
                            .newInstance(futureExtendedMemberData, futureExtendedMemberData));
                    responseStatus = futureExtendedMemberData.get().getStatus();

                    if (responseStatus == HBApiResponse.Status.success) {
                        // One for the member data itself, then one per granted baby, received
                        // baby, received invitation, extended invitation and push preference
                        // entry. The repeated get() calls return the already completed response
                        // without blocking again.
                        result.stats.numEntries++;
                        result.stats.numEntries += futureExtendedMemberData.get().getPayload()
                                .getGrantedBabies().size();
                        result.stats.numEntries += futureExtendedMemberData.get().getPayload()
                                .getReceivedBabies().size();
                        result.stats.numEntries += futureExtendedMemberData.get().getPayload()
                                .getReceivedInvitations().size();
                        result.stats.numEntries += futureExtendedMemberData.get().getPayload()
                                .getExtendedInvitations().size();
                        result.stats.numEntries += futureExtendedMemberData.get().getPayload()
                                .getPushPreferences().getPushMap().size();
                    } else {
                        result.databaseError = true;
                    }
                    break;
                default:
                    //no-op
                    break;
            }

            // Logging only; what the framework sees was already written to result in the switch.
            if (HBApiResponse.Status.success == responseStatus) {
                LogIt.d(
                        HBSyncAdapter.class,
                        "Entries for " + babyId + " fetched from server",
                        entryType
                );
            } else {
                //should be retried next time
                LogIt.w(
                        HBSyncAdapter.class,
                        "Fetch for " + babyId + " failed, will retry in next sync",
                        entryType
                );
            }
        } catch (InterruptedException | ExecutionException e) {
            // InterruptedException arrives when onSyncCanceled interrupts the thread, and
            // ExecutionException wraps an error delivered to the future's error listener; neither
            // one changes result.
            LogIt.e(HBSyncAdapter.class, e, "Unable to fetch entries", entryType);
        }
    }

    /**
     * Pushes one local entry to the server: the first instanceof branch that matches its class
     * picks the request family and DAO, and action picks add, edit or delete. Success needs no
     * local work. When the future fails with an HBApiError cause, the entry's update date is set
     * to now and it is written back locally with insertOrReplace; any other failure is only logged
     * and the stored entry is left as it was.
     */
    @SuppressWarnings("unchecked")
    protected <T> void syncEntry(T entry, @Action int action) {
        // Only InterruptedException and JsonSyntaxException reach this outer catch; each branch
        // catches ExecutionException from its own future.
        try {
            if (entry instanceof Feeding) {
                LogIt.d(HBSyncAdapter.class, action, "feeding entry");

                Feeding feeding = (Feeding) entry;

                // One future serves as both response and error listener for whichever of the three
                // requests is queued, so get() either returns the reply or throws
                // ExecutionException carrying the error as its cause.
                RequestFuture<HBApiResponse<Feeding>> futureAddFeeding
                        = RequestFuture.newFuture();

                switch (action) {
                    case ADD:
                        HBVolleyClient.INSTANCE.addNewRequest(AddFeedingRequest.newInstance(
                                feeding, futureAddFeeding, futureAddFeeding
                        ));
                        break;
                    case EDIT:
                        HBVolleyClient.INSTANCE.addNewRequest(EditFeedingRequest.newInstance(
                                feeding, futureAddFeeding, futureAddFeeding
                        ));
                        break;
                    case DELETE:
                        HBVolleyClient.INSTANCE.addNewRequest(DeleteFeedingRequest.newInstance(
                                feeding, futureAddFeeding, futureAddFeeding
                        ));
                        break;
                    default:
                        //no op
                        break;
                }
                try {
                    futureAddFeeding.get();
                } catch (ExecutionException e) {
                    // An HBApiError cause means the failure came through the API layer as an error
                    // response; the entry gets a fresh update date and is saved back locally.
                    if (e.getCause() instanceof HBApiError) {
                        feeding.setUpdateDate(DateUtil.now());

                        // insertOrReplace overwrites the stored row with the same key, so the new
                        // update date replaces the old one instead of adding a second row.
                        HBDataBase.getInstance().getSession().getFeedingDao()
                                .insertOrReplace(feeding);
                    } else {
                        //should be retried next time
                        LogIt.w(
                                HBSyncAdapter.class,
                                "Entry sync failed, will retry in next wake up",
                                action
                        );
                    }
                }

            } else if (entry instanceof Weight) {
                LogIt.d(HBSyncAdapter.class, action, "weight entry");

                Weight weight = (Weight) entry;

                // Same flow as the feeding branch, using the weight requests and the weight DAO.
                RequestFuture<HBApiResponse<Weight>> futureAddWeight
                        = RequestFuture.newFuture();

                switch (action) {
                    case ADD:
                        HBVolleyClient.INSTANCE.addNewRequest(AddWeightRequest.newInstance(
                                weight, futureAddWeight, futureAddWeight
                        ));
                        break;
                    case EDIT:
                        HBVolleyClient.INSTANCE.addNewRequest(EditWeightRequest.newInstance(
                                weight, futureAddWeight, futureAddWeight
                        ));
                        break;
                    case DELETE:
                        HBVolleyClient.INSTANCE.addNewRequest(DeleteWeightRequest.newInstance(
                                weight, futureAddWeight, futureAddWeight
                        ));
                        break;
                    default:
                        //no-op
                        break;
                }
                try {
                    futureAddWeight.get();
                } catch (ExecutionException e) {
                    if (e.getCause() instanceof HBApiError) {
                        weight.setUpdateDate(DateUtil.now());

                        HBDataBase.getInstance().getSession().getWeightDao()
                                .insertOrReplace(weight);
                    } else {
                        //should be retried next time
                        LogIt.w(
                                HBSyncAdapter.class,
                                "Entry sync failed, will retry in next wake up",
                                action
                        );
                    }
                }

            } else if (entry instanceof Length) {
                LogIt.d(HBSyncAdapter.class, action, "length entry");

                Length length = (Length) entry;

                // Same flow as the feeding branch, using the length requests and the length DAO.
                RequestFuture<HBApiResponse<Length>> futureAddLength
                        = RequestFuture.newFuture();

                switch (action) {
                    case ADD:
                        HBVolleyClient.INSTANCE.addNewRequest(AddLengthRequest.newInstance(
                                length, futureAddLength, futureAddLength
                        ));
                        break;
                    case EDIT:
                        HBVolleyClient.INSTANCE.addNewRequest(EditLengthRequest.newInstance(
                                length, futureAddLength, futureAddLength
                        ));
                        break;
                    case DELETE:
                        HBVolleyClient.INSTANCE.addNewRequest(DeleteLengthRequest.newInstance(
                                length, futureAddLength, futureAddLength
                        ));
                        break;
                    default:
                        //no-op
                        break;
                }
                try {
                    futureAddLength.get();
                } catch (ExecutionException e) {
                    if (e.getCause() instanceof HBApiError) {
                        length.setUpdateDate(DateUtil.now());

                        HBDataBase.getInstance().getSession().getLengthDao()
                                .insertOrReplace(length);
                    } else {
                        //should be retried next time
                        LogIt.w(
                                HBSyncAdapter.class,
                                "Entry sync failed, will retry in next wake up",
                                action
                        );
                    }
                }
            } else if (entry instanceof Sleep) {
                LogIt.d(HBSyncAdapter.class, action, "sleep entry");

                Sleep sleep = (Sleep) entry;

                // Same flow as the feeding branch, using the sleep requests and the sleep DAO.
                RequestFuture<HBApiResponse<Sleep>> futureAddSleep
                        = RequestFuture.newFuture();

                switch (action) {
                    case ADD:
                        HBVolleyClient.INSTANCE.addNewRequest(AddSleepRequest.newInstance(
                                sleep, futureAddSleep, futureAddSleep
                        ));
                        break;
                    case EDIT:
                        HBVolleyClient.INSTANCE.addNewRequest(EditSleepRequest.newInstance(
                                sleep, futureAddSleep, futureAddSleep
                        ));
                        break;
                    case DELETE:
                        HBVolleyClient.INSTANCE.addNewRequest(DeleteSleepRequest.newInstance(
                                sleep, futureAddSleep, futureAddSleep
                        ));
                        break;
                    default:
                        //no-op
                        break;
                }
                try {
                    futureAddSleep.get();
                } catch (ExecutionException e) {
                    if (e.getCause() instanceof HBApiError) {
                        sleep.setUpdateDate(DateUtil.now());

                        HBDataBase.getInstance().getSession().getSleepDao()
                                .insertOrReplace(sleep);
                    } else {
                        //should be retried next time
                        LogIt.w(
                                HBSyncAdapter.class,
                                "Entry sync failed, will retry in next wake up",
                                action
                        );
                    }
                }
            } else if (entry instanceof Diaper) {
                LogIt.d(HBSyncAdapter.class, action, "diaper entry");

                Diaper diaper = (Diaper) entry;

                // Same flow as the feeding branch, using the diaper requests and the diaper DAO.
                RequestFuture<HBApiResponse<Diaper>> futureAddDiaper
                        = RequestFuture.newFuture();

                switch (action) {
                    case ADD:
                        HBVolleyClient.INSTANCE.addNewRequest(AddDiaperRequest.newInstance(
                                diaper, futureAddDiaper, futureAddDiaper
                        ));
                        break;
                    case EDIT:
                        HBVolleyClient.INSTANCE.addNewRequest(EditDiaperRequest.newInstance(
                                diaper, futureAddDiaper, futureAddDiaper
                        ));
                        break;
                    case DELETE:
                        HBVolleyClient.INSTANCE.addNewRequest(DeleteDiaperRequest.newInstance(
                                diaper, futureAddDiaper, futureAddDiaper
                        ));
                        break;
                    default:
                        //no-op
                        break;
                }
                try {
                    futureAddDiaper.get();
                } catch (ExecutionException e) {
                    if (e.getCause() instanceof HBApiError) {
                        diaper.setUpdateDate(DateUtil.now());

                        HBDataBase.getInstance().getSession().getDiaperDao()
                                .insertOrReplace(diaper);
                    } else {
                        //should be retried next time
                        LogIt.w(
                                HBSyncAdapter.class,
                                "Entry sync failed, will retry in next wake up",
                                action
                        );
                    }
                }
            } else if (entry instanceof Note) {
                LogIt.d(HBSyncAdapter.class, action, "note entry");

                Note note = (Note) entry;

                // Same flow as the feeding branch, using the note requests and the note DAO.
                RequestFuture<HBApiResponse<Note>> futureAddNote
                        = RequestFuture.newFuture();

                switch (action) {
                    case ADD:
                        HBVolleyClient.INSTANCE.addNewRequest(AddNoteRequest.newInstance(
                                note, futureAddNote, futureAddNote
                        ));
                        break;
                    case EDIT:
                        HBVolleyClient.INSTANCE.addNewRequest(EditNoteRequest.newInstance(
                                note, futureAddNote, futureAddNote
                        ));
                        break;
                    case DELETE:
                        HBVolleyClient.INSTANCE.addNewRequest(DeleteNoteRequest.newInstance(
                                note, futureAddNote, futureAddNote
                        ));
                        break;
                    default:
                        //no-op
                        break;
                }
                try {
                    futureAddNote.get();
                } catch (ExecutionException e) {
                    if (e.getCause() instanceof HBApiError) {
                        note.setUpdateDate(DateUtil.now());

                        HBDataBase.getInstance().getSession().getNoteDao()
                                .insertOrReplace(note);
                    } else {
                        //should be retried next time
                        LogIt.w(
                                HBSyncAdapter.class,
                                "Entry sync failed, will retry in next wake up",
                                action
                        );
                    }
                }
            } else if (entry instanceof Pumping) {
                LogIt.d(HBSyncAdapter.class, action, "pumping entry");

                Pumping pumping = (Pumping) entry;

                // Same flow as the other branches, except that a failure without an HBApiError
                // cause is logged as an error with its exception instead of the retry warning.
                RequestFuture<HBApiResponse<Pumping>> futureAddPumping
                        = RequestFuture.newFuture();

                switch (action) {
                    case ADD:
                        HBVolleyClient.INSTANCE.addNewRequest(AddPumpingRequest.newInstance(
                                pumping, futureAddPumping, futureAddPumping
                        ));
                        break;
                    case EDIT:
                        HBVolleyClient.INSTANCE.addNewRequest(EditPumpingRequest.newInstance(
                                pumping, futureAddPumping, futureAddPumping
                        ));
                        break;
                    case DELETE:
                        HBVolleyClient.INSTANCE.addNewRequest(DeletePumpingRequest.newInstance(
                                pumping, futureAddPumping, futureAddPumping
                        ));
                        break;
                    default:
                        //no-op
                        break;
                }
                try {
                    futureAddPumping.get();
                } catch (ExecutionException e) {
                    if (e.getCause() instanceof HBApiError) {
                        pumping.setUpdateDate(DateUtil.now());

                        HBDataBase.getInstance().getSession().getPumpingDao()
                                .insertOrReplace(pumping);
                    } else {
                        LogIt.e(HBSyncAdapter.class, e, "Unable to sync entry", action);
                    }
                }
            } else {
                // Any other class, including a null entry since instanceof is false for null,
                // sends no request and is only logged.
                LogIt.wtf(HBSyncAdapter.class, "Unexpected entry type", entry);
            }
        } catch (InterruptedException | JsonSyntaxException e) {
            // An interruption from onSyncCanceled ends the sync of this one entry here; the caller
            // gets no return value or exception telling it the entry was not sent.
            LogIt.e(HBSyncAdapter.class, e, "Unable to sync entry", action);
        }
    }

    /**
     * creates dummy account for enabling sync for contentAuthority
     *
     * @param context          application resources
     * @param contentAuthority content authority to register to
     * @param pollFrequency    time in seconds for periodic wake up of service
     */
    protected static void createSyncAccount(
            Context context,
            String contentAuthority,
            Long pollFrequency
    ) {
        // The same account value is used here, in removeSyncAccount, getAccount and
        // triggerRefresh, so all of them act on one account.
        Account account = GenericAccountService.GetAccount(ACCOUNT_TYPE);
        AccountManager accountManager =
                (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        try {
            // Adds the account with no password and no user data; addAccountExplicitly returns
            // false rather than throwing when the account already exists, and that result is
            // ignored, so a repeat call just applies the sync settings below again.
            accountManager.addAccountExplicitly(account, null, null);

            // A value of 1 marks the account syncable for this authority; the framework does not
            // run the adapter for an authority whose account is not syncable.
            ContentResolver.setIsSyncable(account, contentAuthority, 1);

            // With a null pollFrequency the account is syncable but only explicit requests such as
            // triggerRefresh start a sync; with a value such as 3600 the framework also syncs on
            // content changes and periodically, about once an hour.
            if (pollFrequency != null) {
                Timber.d("createSyncAccount with contentAuthority : %s", contentAuthority);
                ContentResolver.setSyncAutomatically(account, contentAuthority, true);
                ContentResolver
                        .addPeriodicSync(account, contentAuthority, new Bundle(), pollFrequency);
            }
        } catch (Exception exception) {
            // Any failure in the steps above is swallowed after a warning, so callers cannot tell
            // whether the account was created or sync was enabled.
            Timber.w("Error creating syncAccount");
        }
    }


    /**
     * to remove sync account for contentAuthority
     *
     * @param activity         activity instance; required for showing on UI whilst removing account
     * @param contentAuthority content authority to cancel sync for
     */
    protected static void removeSyncAccount(Activity activity, String contentAuthority) {
        Account account = GenericAccountService.GetAccount(ACCOUNT_TYPE);
        AccountManager accountManager =
                (AccountManager) activity.getSystemService(Context.ACCOUNT_SERVICE);
        try {
            Timber.d("removeSyncAccount with contentAuthority : %s", contentAuthority);
            // Pending and running syncs for the authority are cancelled before the account is
            // removed.
            ContentResolver.cancelSync(account, contentAuthority);

            // The activity lets the account manager show any UI it needs while removing; no
            // callback or handler is passed, so the outcome of the removal is not observed here.
            accountManager.removeAccount(account, activity, null, null);
        } catch (Exception exception) {
            Timber.w("Error removing syncAccount");
        }
    }

    /**
     * Returns the same account value the other helpers use, without checking that it is
     * registered; doesAccountExist performs that check.
     */
    public static Account getAccount() {
        return GenericAccountService.GetAccount(ACCOUNT_TYPE);
    }

    public static boolean doesAccountExist(Context context) {
        AccountManager accountManager =
                (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        // Any registered account of ACCOUNT_TYPE counts, whatever its name.
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0;
    }

    /**
     * manually requests a sync
     *
     * @param contentAuthority content authority to register to
     */
    protected static void triggerRefresh(String contentAuthority) {
        Account account = GenericAccountService.GetAccount(ACCOUNT_TYPE);

        // A null account is logged with a newly created NullPointerException so the stack trace
        // shows where the refresh was requested, and no sync is requested.
        if (account == null) {
            Timber.e(new NullPointerException());
        } else {
            Timber.d("Triggering refresh with contentAuthority : %s", contentAuthority);
            Bundle b = new Bundle();

            // Ignore sync backoff and sync preferences, but don't expedite
            b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false);

            // The framework will not reschedule this request if it fails, so a failed manual
            // refresh waits for the next periodic or explicit sync.
            b.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
            // Only queues the request; the sync itself runs later on the framework's sync thread.
            ContentResolver.requestSync(account, contentAuthority, b);
        }

    }

    /**
     * Source retention only: the annotation marks int parameters as action codes for readers and
     * tools, is not kept in class files, and places no limit on the values passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    protected @interface Action {
    }
}
