/*
 * Pushes the current member's locally stored baby-care entries to the server, then pulls server
 * data back, as the body of an Android sync adapter. onPerformSync walks seven entry tables in a
 * fixed order: feeding, weight, length, diaper, sleep, note, then pumping. Each table's pending
 * rows go to the inherited syncEntry as ADD, DELETE or EDIT. After that it uploads pending
 * notification preferences, fetches member-level and per-baby data, uploads poll answers, reports
 * counts through performMetricsCall and asks the photo adapter to refresh. The preference and
 * poll-answer requests block the sync thread on RequestFuture.get(), while the metrics request is
 * only queued. The single adapter lives in a static field that initialize sets and getInstance
 * reads, so initialize must run first.
 */
package com.lornerel.sync;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonSyntaxException;
import com.lornerel.HBApplication;
import com.lornerel.HBPreferences;
import com.lornerel.api.HBApiResponse;
import com.lornerel.api.HBVolleyClient;
import com.lornerel.api.error.HBApiError;
import com.lornerel.api.metrics.CreateMetricsRequest;
import com.lornerel.api.poll.AnswerQuestionRequest;
import com.lornerel.api.preferences.CreateOrUpdatePreferencesRequest;
import com.lornerel.dao.Baby;
import com.lornerel.dao.DaoSession;
import com.lornerel.dao.Diaper;
import com.lornerel.dao.DiaperDao;
import com.lornerel.dao.Feeding;
import com.lornerel.dao.FeedingDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Length;
import com.lornerel.dao.LengthDao;
import com.lornerel.dao.Member;
import com.lornerel.dao.Note;
import com.lornerel.dao.NoteDao;
import com.lornerel.dao.PhotoDao;
import com.lornerel.dao.Pumping;
import com.lornerel.dao.PumpingDao;
import com.lornerel.dao.Sleep;
import com.lornerel.dao.SleepDao;
import com.lornerel.dao.Weight;
import com.lornerel.dao.WeightDao;
import com.lornerel.model.EntryType;
import com.lornerel.model.PushPreferences;
import com.lornerel.model.poll.Answer;
import com.lornerel.model.poll.Question;
import com.lornerel.util.DeviceUtil;
import com.lornerel.util.LogIt;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Extends HBSyncAdapter, which supplies the syncEntry and fetchEntries calls, the ADD, DELETE and
 * EDIT modes and the account and refresh helpers used below; this class passes them its own
 * authority.
 */
public class HBDataSyncAdapter extends HBSyncAdapter {

    /**
     * Computed when the class is first loaded, so HBApplication.getInstance() must already return
     * the application by then. For a package named a.b the authority is a.b.data.provider.
     */
    public static final String CONTENT_AUTHORITY = HBApplication.getInstance().getPackageName() + ".data.provider";

    /**
     * Assigned only in initialize; until then getInstance throws. Each later initialize call
     * replaces the stored adapter.
     */
    private static HBDataSyncAdapter sInstance;

    /**
     * 15 minutes is 900 s, handed to createSyncAccount as the periodic interval (in seconds).
     */
    private static final long SYNC_FREQUENCY = TimeUnit.MINUTES.toSeconds(15);

    /**
     * Both constructors are private, so code outside this class gets an adapter only through
     * initialize, which uses the three-argument form.
     */
    private HBDataSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    private HBDataSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    /**
     * Runs on the thread the sync framework provides. The two early exits differ: a missing user
     * flags a database error and cancels the sync, while a missing connection returns with
     * syncResult left without errors.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // Read once; its id scopes every upload query below, so rows of other members stay
        // untouched until that member is current.
        Member user = HBPreferences.INSTANCE.getCurrentUser();
        // Without a current member there is nothing to scope the queries by. The run sets
        // databaseError on syncResult and cancels syncing of the account from getAccount on this
        // authority before returning.
        if (user == null) {
            syncResult.databaseError = true;
            LogIt.i(this, "Canceling sync - user not found...");
            ContentResolver.cancelSync(getAccount(), CONTENT_AUTHORITY);
            return;
        }

        // An offline run returns before any database or network work and records nothing on
        // syncResult; the next scheduled or requested run tries again.
        if (!DeviceUtil.isConnectedOrConnecting(getContext())) {
            LogIt.i(this, "Skip sync - connection not available...");
            return;
        }

        Timber.i("Executing DataSyncAdapter");

        // One DaoSession supplies all seven DAOs for the upload passes; performMetricsCall fetches
        // the session again on its own.
        DaoSession session  = HBDataBase.getInstance().getSession();
        NoteDao noteDao = session.getNoteDao();
        SleepDao sleepDao = session.getSleepDao();
        DiaperDao diaperDao = session.getDiaperDao();
        WeightDao weightDao = session.getWeightDao();
        LengthDao lengthDao = session.getLengthDao();
        FeedingDao feedingDao = session.getFeedingDao();
        PumpingDao pumpingDao = session.getPumpingDao();

        // Syncing is run in the following order (sync method 1, 3, 2):
        // 1. Any records which have not been assigned an RHB ID yet. These should be created in order.
        // 2. Any records tagged as deleted which were previously synced.
        // 3. Any records which have been updated since they were last synced.

        // feeding
        List<Feeding> notSyncedFeeding = feedingDao.queryBuilder()
            .where(FeedingDao.Properties.RhbId.isNull(),
                FeedingDao.Properties.UpdateDate.isNull(),
                FeedingDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(FeedingDao.Properties.StartTime)
            .list();
        // Rows are created in ascending StartTime order, as the comment above requires. Each type
        // runs three passes: rows without an RhbId (ADD), then deleted rows that already have
        // an RhbId (DELETE), then rows with an RhbId whose UpdateDate is null (EDIT). A null
        // UpdateDate marks a row as still to be sent.
        for (Feeding feeding : notSyncedFeeding) {
            syncEntry(feeding, ADD);
        }

        // Second pass: rows flagged Deleted that the server already knows (RhbId set) and whose
        // UpdateDate is still null. A deleted row without an RhbId is never sent as DELETE.
        List<Feeding> deletedFeeding = feedingDao.queryBuilder()
            .where(FeedingDao.Properties.Deleted.eq(true),
                FeedingDao.Properties.RhbId.isNotNull(),
                FeedingDao.Properties.UpdateDate.isNull(),
                FeedingDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(FeedingDao.Properties.StartTime)
            .list();
        for (Feeding feeding : deletedFeeding) {
            syncEntry(feeding, DELETE);
        }

        // Queried only after the ADD and DELETE loops have run, so it reads the table as those
        // syncEntry calls left it. Any row with an RhbId and a null UpdateDate matches, in
        // StartTime order.
        List<Feeding> updatedFeeding = feedingDao.queryBuilder()
            .where(FeedingDao.Properties.UpdateDate.isNull(),
                FeedingDao.Properties.RhbId.isNotNull(),
                FeedingDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(FeedingDao.Properties.StartTime)
            .list();
        for (Feeding feeding : updatedFeeding) {
            syncEntry(feeding, EDIT);
        }

        // weight
        List<Weight> notSyncedWeights = weightDao.queryBuilder()
            .where(WeightDao.Properties.RhbId.isNull(),
                WeightDao.Properties.UpdateDate.isNull(),
                WeightDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(WeightDao.Properties.MeasurementTime)
            .list();
        // Weights repeat the three feeding passes but sort by MeasurementTime; only the DAO and
        // sort column change.
        for (Weight weight : notSyncedWeights) {
            syncEntry(weight, ADD);
        }

        List<Weight> deletedWeights = weightDao.queryBuilder()
            .where(WeightDao.Properties.Deleted.eq(true),
                WeightDao.Properties.RhbId.isNotNull(),
                WeightDao.Properties.UpdateDate.isNull(),
                WeightDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(WeightDao.Properties.MeasurementTime)
            .list();
        for (Weight weight : deletedWeights) {
            syncEntry(weight, DELETE);
        }

        List<Weight> updatedWeights = weightDao.queryBuilder()
            .where(WeightDao.Properties.UpdateDate.isNull(),
                WeightDao.Properties.RhbId.isNotNull(),
                WeightDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(WeightDao.Properties.MeasurementTime)
            .list();
        for (Weight weight : updatedWeights) {
            syncEntry(weight, EDIT);
        }

        // length
        List<Length> notSyncedLengths = lengthDao.queryBuilder()
            .where(LengthDao.Properties.RhbId.isNull(),
                LengthDao.Properties.UpdateDate.isNull(),
                LengthDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(LengthDao.Properties.MeasurementDate)
            .list();
        // Lengths sort by MeasurementDate. Each type is fully pushed, all three passes, before the
        // next type's queries run.
        for (Length length : notSyncedLengths) {
            syncEntry(length, ADD);
        }

        List<Length> deletedLengths = lengthDao.queryBuilder()
            .where(LengthDao.Properties.Deleted.eq(true),
                LengthDao.Properties.RhbId.isNotNull(),
                LengthDao.Properties.UpdateDate.isNull(),
                LengthDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(LengthDao.Properties.MeasurementDate)
            .list();
        for (Length length : deletedLengths) {
            syncEntry(length, DELETE);
        }

        List<Length> updatedLengths = lengthDao.queryBuilder()
            .where(LengthDao.Properties.UpdateDate.isNull(),
                LengthDao.Properties.RhbId.isNotNull(),
                LengthDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(LengthDao.Properties.MeasurementDate)
            .list();
        for (Length length : updatedLengths) {
            syncEntry(length, EDIT);
        }

        // diaper
        List<Diaper> notSyncedDiapers = diaperDao.queryBuilder()
            .where(DiaperDao.Properties.RhbId.isNull(),
                DiaperDao.Properties.UpdateDate.isNull(),
                DiaperDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(DiaperDao.Properties.DiaperDate)
            .list();
        // Diapers sort by DiaperDate; the Deleted, RhbId and UpdateDate filters match the other
        // types.
        for (Diaper diaper : notSyncedDiapers) {
            syncEntry(diaper, ADD);
        }

        List<Diaper> deletedDiapers = diaperDao.queryBuilder()
            .where(DiaperDao.Properties.Deleted.eq(true),
                DiaperDao.Properties.RhbId.isNotNull(),
                DiaperDao.Properties.UpdateDate.isNull(),
                DiaperDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(DiaperDao.Properties.DiaperDate)
            .list();
        for (Diaper diaper : deletedDiapers) {
            syncEntry(diaper, DELETE);
        }

        List<Diaper> updatedDiapers = diaperDao.queryBuilder()
            .where(DiaperDao.Properties.UpdateDate.isNull(),
                DiaperDao.Properties.RhbId.isNotNull(),
                DiaperDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(DiaperDao.Properties.DiaperDate)
            .list();
        for (Diaper diaper : updatedDiapers) {
            syncEntry(diaper, EDIT);
        }

        // sleep
        List<Sleep> notSyncedSleeps = sleepDao.queryBuilder()
            .where(SleepDao.Properties.RhbId.isNull(),
                SleepDao.Properties.UpdateDate.isNull(),
                SleepDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(SleepDao.Properties.StartTime)
            .list();
        // Sleep uses StartTime like feeding and pumping.
        for (Sleep sleep : notSyncedSleeps) {
            syncEntry(sleep, ADD);
        }

        List<Sleep> deletedSleep = sleepDao.queryBuilder()
            .where(SleepDao.Properties.Deleted.eq(true),
                SleepDao.Properties.RhbId.isNotNull(),
                SleepDao.Properties.UpdateDate.isNull(),
                SleepDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(SleepDao.Properties.StartTime)
            .list();
        for (Sleep sleep : deletedSleep) {
            syncEntry(sleep, DELETE);
        }

        List<Sleep> updatedSleep = sleepDao.queryBuilder()
            .where(SleepDao.Properties.UpdateDate.isNull(),
                SleepDao.Properties.RhbId.isNotNull(),
                SleepDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(SleepDao.Properties.StartTime)
            .list();
        for (Sleep sleep : updatedSleep) {
            syncEntry(sleep, EDIT);
        }

        // note
        List<Note> notSyncedNotes = noteDao.queryBuilder()
            .where(NoteDao.Properties.RhbId.isNull(),
                NoteDao.Properties.UpdateDate.isNull(),
                NoteDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(NoteDao.Properties.NoteDate)
            .list();
        // Notes sort by NoteDate.
        for (Note note : notSyncedNotes) {
            syncEntry(note, ADD);
        }

        List<Note> deletedNote = noteDao.queryBuilder()
            .where(NoteDao.Properties.Deleted.eq(true),
                NoteDao.Properties.RhbId.isNotNull(),
                NoteDao.Properties.UpdateDate.isNull(),
                NoteDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(NoteDao.Properties.NoteDate)
            .list();
        for (Note note : deletedNote) {
            syncEntry(note, DELETE);
        }

        List<Note> updatedNote = noteDao.queryBuilder()
            .where(NoteDao.Properties.UpdateDate.isNull(),
                NoteDao.Properties.RhbId.isNotNull(),
                NoteDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(NoteDao.Properties.NoteDate)
            .list();
        for (Note note : updatedNote) {
            syncEntry(note, EDIT);
        }

        // pumping
        List<Pumping> notSyncedPumpings = pumpingDao.queryBuilder()
            .where(PumpingDao.Properties.RhbId.isNull(),
                PumpingDao.Properties.UpdateDate.isNull(),
                PumpingDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(PumpingDao.Properties.StartTime)
            .list();
        for (Pumping pumping : notSyncedPumpings) {
            syncEntry(pumping, ADD);
        }

        List<Pumping> deletedPumpings = pumpingDao.queryBuilder()
            .where(PumpingDao.Properties.Deleted.eq(true),
                PumpingDao.Properties.RhbId.isNotNull(),
                PumpingDao.Properties.UpdateDate.isNull(),
                PumpingDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(PumpingDao.Properties.StartTime)
            .list();
        for (Pumping pumping : deletedPumpings) {
            syncEntry(pumping, DELETE);
        }

        List<Pumping> updatedPumpings = pumpingDao.queryBuilder()
            .where(PumpingDao.Properties.UpdateDate.isNull(),
                PumpingDao.Properties.RhbId.isNotNull(),
                PumpingDao.Properties.MemberId.eq(user.getId()))
            .orderAsc(PumpingDao.Properties.StartTime)
            .list();
        for (Pumping pumping : updatedPumpings) {
            syncEntry(pumping, EDIT);
        }

        // Built even when nothing is pending. It wraps the notification map as read from
        // HBPreferences at this point, so the upload carries the preferences as they stand when
        // the sync reaches here.
        PushPreferences pushPreferences = new PushPreferences(HBPreferences.INSTANCE.getNotificationsMap());
        // if user preference update was pending, go ahead and push user preferences up to the server now
        if (HBPreferences.INSTANCE.isNotificationsUpdatePending()) {
            try {
                // The same future serves as both the success listener and the error listener.
                // get() returns the parsed response on success and throws ExecutionException when
                // Volley reports an error.
                RequestFuture<HBApiResponse<PushPreferences>> future = RequestFuture.newFuture();

                HBVolleyClient.INSTANCE.addNewRequest(CreateOrUpdatePreferencesRequest.newInstance(pushPreferences,
                    future,
                    future));

                // Blocks with no timeout until the request completes or fails.
                future.get();
            } catch (InterruptedException e) {
                Timber.e(e);
                // Restores the thread's interrupt flag and ends the whole run here. The fetches,
                // poll answers, metrics and photo refresh below are skipped.
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException e) {
                // Request and JSON parse failures are only logged, and the run carries on with the
                // fetches.
                Timber.e(e);
            } catch (JsonSyntaxException e) {
                Timber.e(e);
            }
        }

        // We need to try to fetch some extended family data near the end
        fetchEntries(user.getId(), null, EntryType.SCALE, syncResult);
        // Member-level fetches pass null as the baby id; the per-baby loop below passes each
        // baby's id instead.
        fetchEntries(user.getId(), null, EntryType.EXTENDED_MEMBER_DATA, syncResult);

        // sync any baby related data
        for (Baby baby : Baby.getCurrentUserBabies()) {
            // For each of the current user's babies, pending poll answers are uploaded before the
            // POLL fetch, so the server already has the local answers when questions are pulled.
            syncPollAnswers(baby);
            fetchEntries(user.getId(), baby.getId(), EntryType.REFRESH, syncResult);
            fetchEntries(user.getId(), baby.getId(), EntryType.ADVICE, syncResult);
            fetchEntries(user.getId(), baby.getId(), EntryType.STATS, syncResult);
            fetchEntries(user.getId(), baby.getId(), EntryType.POLL, syncResult);
        }

        // update app metrics
        performMetricsCall();

        Timber.i("Finished executing DataSyncAdapter");

        // Requested only at the end of a run that got this far; the no-user, offline and interrupt
        // exits above never reach it.
        HBPhotoSyncAdapter.triggerRefresh();
    }

    /**
     * Uploads poll answers of the baby that haven't been synced yet.
     */
    private void syncPollAnswers(Baby baby) {
        // Each call opens its own Realm reference and releases it with the close at the end.
        Realm realm = Realm.getDefaultInstance();

        // Selects this baby's non-deleted questions that have an answer with a null
        // mAnswer.mUpdateDate and fewer than MAX_NUM_RETRIES failed attempts. Realm resolves these
        // field-name strings only at run time, so they must match the Question and Answer model
        // fields.
        RealmResults<Question> questions = realm.where(Question.class)
            .equalTo("mBabyId", baby.getId())
            .equalTo("mDeleted", Boolean.valueOf(false))
            .isNotNull("mAnswer")
            .isNull("mAnswer.mUpdateDate")
            .lessThan("mAnswer.mNumRetries", AnswerQuestionRequest.MAX_NUM_RETRIES)
            .findAll();

        // Answers go one at a time, and each waits for its response before the next request is
        // queued.
        for (Question question : questions) {
            RequestFuture<HBApiResponse> future = RequestFuture.newFuture();
            HBVolleyClient.INSTANCE.addNewRequest(AnswerQuestionRequest.newInstance(question, future, future));
            try {
                // Blocks with no timeout; on success this loop writes nothing to Realm itself.
                future.get();
            } catch (ExecutionException ee) {
                // Only an HBApiError cause counts against the answer. The retry count rises by one
                // per failed run, so once it reaches MAX_NUM_RETRIES the query above stops
                // selecting it. If the limit were 3, three failed runs would take the count from 0
                // to 1, 2 and 3, and the fourth run would skip it.
                if (ee.getCause() instanceof HBApiError) {
                    // issue saving? increment retry count
                    realm.beginTransaction();
                    Answer answer = question.getAnswer();
                    answer.setNumRetries(answer.getNumRetries() + 1);
                    // Keeps the update date null so the answer still matches the isNull filter
                    // until it hits the retry limit.
                    answer.setUpdateDate(null);
                    realm.copyToRealmOrUpdate(question);
                    realm.commitTransaction();
                } else {
                    // Other failures, such as network or parsing errors, leave the retry count as
                    // it was, so the answer is tried again on each run with no cap.
                    LogIt.w(HBSyncAdapter.class, "Poll Answer sync failed");
                }
            } catch (InterruptedException e) {
                // An interrupt also leaves the count unchanged, and the loop moves on to the next
                // question.
                LogIt.w(HBSyncAdapter.class, "Poll Answer sync failed, will retry later");
            }
        }
        // Balances the getDefaultInstance call above; Realm counts open references per thread.
        realm.close();
    }

    /**
     * Reports current usage metrics back to the server.
     */
    private void performMetricsCall() {

        // For each entry type, gathers rows never given an RhbId and splits them into new rows (no
        // CreateDate, no UpdateDate) and updated rows (UpdateDate set). Deleted rows are left out
        // of both.
        DaoSession session = HBDataBase.getInstance().getSession();
        // Raw list holding the entity objects themselves from all seven types, new and updated
        // alike. It is passed whole to CreateMetricsRequest.
        List rhbUuids = new LinkedList<>();
        Member selectedMember = HBPreferences.INSTANCE.getCurrentUser();
        // With no current member the id becomes -1, and every query below filters on that value.
        long memberId = selectedMember == null ? -1L : selectedMember.getId();
        // Read once, so every type in this call follows the same choice about clearing update
        // dates.
        boolean shouldRetryRecords = HBPreferences.INSTANCE.shouldRetryRecords();

        NoteDao noteDao = session.getNoteDao();
        SleepDao sleepDao = session.getSleepDao();
        PhotoDao photoDao = session.getPhotoDao();
        DiaperDao diaperDao = session.getDiaperDao();
        WeightDao weightDao = session.getWeightDao();
        LengthDao lengthDao = session.getLengthDao();
        FeedingDao feedingDao = session.getFeedingDao();
        PumpingDao pumpingDao = session.getPumpingDao();

        // Accumulates every non-deleted row of each type for the member, whatever its sync state,
        // plus the photos the member took.
        int successfulTotal = 0;

        List<Note> newNotes = noteDao.queryBuilder()
            .where(NoteDao.Properties.RhbId.isNull(),
                NoteDao.Properties.Deleted.eq(false),
                NoteDao.Properties.CreateDate.isNull(),
                NoteDao.Properties.UpdateDate.isNull(),
                NoteDao.Properties.MemberId.eq(memberId))
            .list();
        rhbUuids.addAll(newNotes);

        List<Note> updateNotes = noteDao.queryBuilder()
            .where(NoteDao.Properties.RhbId.isNull(),
                NoteDao.Properties.Deleted.eq(false),
                NoteDao.Properties.UpdateDate.isNotNull(),
                NoteDao.Properties.MemberId.eq(memberId))
            .list();
        rhbUuids.addAll(updateNotes);

        // count() returns a long, and compound += narrows it to int each time.
        successfulTotal += noteDao.queryBuilder()
            .where(NoteDao.Properties.Deleted.eq(false),
                NoteDao.Properties.MemberId.eq(memberId))
            .count();

        // Clearing UpdateDate moves these rows into the RhbId-null, UpdateDate-null set, so the
        // next onPerformSync sends them again as ADD. rhbUuids holds these same objects, so the
        // metrics request below sees the cleared dates.
        if (shouldRetryRecords) {
            // clear the update date so these records are sent again
            for(Note note : updateNotes) {
                note.setUpdateDate(null);
            }
            // Writes the whole list in one transaction; an empty list writes no rows.
            noteDao.insertOrReplaceInTx(updateNotes);
        }

        List<Sleep> newSleep = sleepDao.queryBuilder()
            .where(SleepDao.Properties.RhbId.isNull(),
                SleepDao.Properties.Deleted.eq(false),
                SleepDao.Properties.CreateDate.isNull(),
                SleepDao.Properties.UpdateDate.isNull(),
                SleepDao.Properties.MemberId.eq(memberId))
            .list();
        rhbUuids.addAll(newSleep);

        List<Sleep> updateSleep = sleepDao.queryBuilder()
            .where(SleepDao.Properties.RhbId.isNull(),
                SleepDao.Properties.Deleted.eq(false),
                SleepDao.Properties.UpdateDate.isNotNull(),
                SleepDao.Properties.MemberId.eq(memberId))
            .list();
        rhbUuids.addAll(updateSleep);

        successfulTotal += sleepDao.queryBuilder()
            .where(SleepDao.Properties.Deleted.eq(false),
                SleepDao.Properties.MemberId.eq(memberId))
            .count();

        // The clear runs after both queries for the type. A row cleared here is counted once in
        // this call, as an update, and appears as new only on a later call.
        if (shouldRetryRecords) {
            for(Sleep sleep : updateSleep) {
                sleep.setUpdateDate(null);
            }
            sleepDao.insertOrReplaceInTx(updateSleep);
        }

        List<Diaper> newDiapers = diaperDao.queryBuilder()
            .where(DiaperDao.Properties.RhbId.isNull(),
                DiaperDao.Properties.Deleted.eq(false),
                DiaperDao.Properties.CreateDate.isNull(),
                DiaperDao.Properties.UpdateDate.isNull(),
                DiaperDao.Properties.MemberId.eq(memberId))
            .list();
        rhbUuids.addAll(newDiapers);

        List<Diaper> updateDiapers = diaperDao.queryBuilder()
            .where(DiaperDao.Properties.RhbId.isNull(),
                DiaperDao.Properties.Deleted.eq(false),
                DiaperDao.Properties.UpdateDate.isNotNull(),
                DiaperDao.Properties.MemberId.eq(memberId))
            .list();
        rhbUuids.addAll(updateDiapers);

        successfulTotal += diaperDao.queryBuilder()
            .where(DiaperDao.Properties.Deleted.eq(false),
                DiaperDao.Properties.MemberId.eq(memberId))
            .count();

        if (shouldRetryRecords) {
            for(Diaper diaper : updateDiapers) {
                diaper.setUpdateDate(null);
            }
            // Same clear-and-save as for notes and sleep, applied to the diapers selected as
            // updated.
            diaperDao.insertOrReplaceInTx(updateDiapers);
        }

        List<Weight> newWeights = weightDao.queryBuilder()
            .where(WeightDao.Properties.RhbId.isNull(),
                WeightDao.Properties.Deleted.eq(false),
                WeightDao.Properties.CreateDate.isNull(),
                WeightDao.Properties.UpdateDate.isNull(),
                WeightDao.Properties.MemberId.eq(memberId))
            .list();
        rhbUuids.addAll(newWeights);

        List<Weight> updateWeights = weightDao.queryBuilder()
            .where(WeightDao.Properties.RhbId.isNull(),
                WeightDao.Properties.Deleted.eq(false),
                WeightDao.Properties.UpdateDate.isNotNull(),
                WeightDao.Properties.MemberId.eq(memberId))
            .list();
        rhbUuids.addAll(updateWeights);

        successfulTotal += weightDao.queryBuilder()
            .where(WeightDao.Properties.Deleted.eq(false),
                WeightDao.Properties.MemberId.eq(memberId))
            .count();

        if (shouldRetryRecords) {
            for(Weight weight : updateWeights) {
                weight.setUpdateDate(null);
            }
            // Weights follow the same rule: their update dates are cleared only when retrying is
            // on.
            weightDao.insertOrReplaceInTx(updateWeights);
        }

        List<Length> newLengths = lengthDao.queryBuilder()
            .where(LengthDao.Properties.RhbId.isNull(),
                LengthDao.Properties.Deleted.eq(false),
                LengthDao.Properties.CreateDate.isNull(),
                LengthDao.Properties.UpdateDate.isNull(),
                LengthDao.Properties.MemberId.eq(memberId))
            .list();
        rhbUuids.addAll(newLengths);

        List<Length> updateLengths = lengthDao.queryBuilder()
            .where(LengthDao.Properties.RhbId.isNull(),
                LengthDao.Properties.Deleted.eq(false),
                LengthDao.Properties.UpdateDate.isNotNull(),
                LengthDao.Properties.MemberId.eq(memberId))
            .list();
        rhbUuids.addAll(updateLengths);

        successfulTotal += lengthDao.queryBuilder()
            .where(LengthDao.Properties.Deleted.eq(false),
                LengthDao.Properties.MemberId.eq(memberId))
            .count();

        if (shouldRetryRecords) {
            for(Length length : updateLengths) {
                length.setUpdateDate(null);
            }
            // Lengths get the same treatment after their counts have been taken.
            lengthDao.insertOrReplaceInTx(updateLengths);
        }

        List<Feeding> newFeedings = feedingDao.queryBuilder()
            .where(FeedingDao.Properties.RhbId.isNull(),
                FeedingDao.Properties.Deleted.eq(false),
                FeedingDao.Properties.CreateDate.isNull(),
                FeedingDao.Properties.UpdateDate.isNull(),
                FeedingDao.Properties.MemberId.eq(memberId))
            .list();
        rhbUuids.addAll(newFeedings);

        List<Feeding> updateFeedings = feedingDao.queryBuilder()
            .where(FeedingDao.Properties.RhbId.isNull(),
                FeedingDao.Properties.Deleted.eq(false),
                FeedingDao.Properties.UpdateDate.isNotNull(),
                FeedingDao.Properties.MemberId.eq(memberId))
            .list();
        rhbUuids.addAll(updateFeedings);

        successfulTotal += feedingDao.queryBuilder()
            .where(FeedingDao.Properties.Deleted.eq(false),
                FeedingDao.Properties.MemberId.eq(memberId))
            .count();

        if (shouldRetryRecords) {
            for(Feeding feeding : updateFeedings) {
                feeding.setUpdateDate(null);
            }
            // Feedings get the same treatment after their counts have been taken.
            feedingDao.insertOrReplaceInTx(updateFeedings);
        }

        List<Pumping> newPumpings = pumpingDao.queryBuilder()
            .where(PumpingDao.Properties.RhbId.isNull(),
                PumpingDao.Properties.Deleted.eq(false),
                PumpingDao.Properties.CreateDate.isNull(),
                PumpingDao.Properties.UpdateDate.isNull(),
                PumpingDao.Properties.MemberId.eq(memberId))
            .list();
        rhbUuids.addAll(newPumpings);

        List<Pumping> updatePumpings = pumpingDao.queryBuilder()
            .where(PumpingDao.Properties.RhbId.isNull(),
                PumpingDao.Properties.Deleted.eq(false),
                PumpingDao.Properties.UpdateDate.isNotNull(),
                PumpingDao.Properties.MemberId.eq(memberId))
            .list();
        rhbUuids.addAll(updatePumpings);

        successfulTotal += pumpingDao.queryBuilder()
            .where(PumpingDao.Properties.Deleted.eq(false),
                PumpingDao.Properties.MemberId.eq(memberId))
            .count();

        if (shouldRetryRecords) {
            for(Pumping pumping : updatePumpings) {
                pumping.setUpdateDate(null);
            }
            // Pumpings are the last type cleared; the photo count below has no matching clear.
            pumpingDao.insertOrReplaceInTx(updatePumpings);
        }

        // photos
        successfulTotal += photoDao.queryBuilder()
            .where(PhotoDao.Properties.TakerId.eq(memberId))
            .count();

        // Sizes are read after the clearing loops, which change fields but not list lengths. For
        // example, 2 new notes, 1 new sleep and 1 updated diaper give newTotal 3 and updateTotal
        // 1, and successfulTotal already counts those same rows because it counts every
        // non-deleted one.
        int newTotal = newDiapers.size() + newPumpings.size() + newLengths.size() + newNotes.size() +
            newFeedings.size() + newSleep.size() + newWeights.size();
        // Photos count toward successfulTotal only; they never enter newTotal, updateTotal or the
        // collected list.
        int updateTotal = updateDiapers.size() + updateFeedings.size() + updateLengths.size() +
            updateNotes.size() + updatePumpings.size() + updateSleep.size() + updateWeights.size();

        // The request is queued and its future is never read, so this method returns at once.
        // onPerformSync goes straight on to the photo refresh without seeing the outcome.
        RequestFuture<HBApiResponse> future = RequestFuture.newFuture();
        HBVolleyClient.INSTANCE.addNewRequest(CreateMetricsRequest.newInstance(
            newTotal,
            updateTotal,
            successfulTotal,
            rhbUuids,
            future,
            future));
    }

    /**
     * Throws IllegalStateException until initialize has run. There is no lazy creation, since
     * building the adapter needs a Context.
     */
    public static HBDataSyncAdapter getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("HBSyncAdapter not initialized");
        }
        return sInstance;
    }

    /**
     * Replaces any earlier adapter on each call; the one returned is what getInstance hands out
     * afterward.
     */
    public static HBDataSyncAdapter initialize(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        sInstance = new HBDataSyncAdapter(context, autoInitialize, allowParallelSyncs);
        return sInstance;
    }

    /**
     * Registers this adapter's authority through the inherited helper, using SYNC_FREQUENCY as the
     * period.
     */
    public static void createSyncAccount(Context context) {
        createSyncAccount(context, CONTENT_AUTHORITY, SYNC_FREQUENCY);
    }

    /**
     * Counterpart of createSyncAccount for the same authority; it takes an Activity rather than a
     * Context.
     */
    public static void removeSyncAccount(Activity activity) {
        removeSyncAccount(activity, CONTENT_AUTHORITY);
    }

    public static void triggerRefresh() {
        // Until the paged refresh is marked done, an on-demand refresh goes to the paged adapter's
        // authority instead of this one. Requests reach this adapter only after the paged load has
        // completed.
        if (HBPreferences.INSTANCE.isPagedRefreshDone()) {
            triggerRefresh(HBDataSyncAdapter.CONTENT_AUTHORITY);
        } else {
            triggerRefresh(HBPagedSyncAdapter.CONTENT_AUTHORITY);
        }
    }
}
