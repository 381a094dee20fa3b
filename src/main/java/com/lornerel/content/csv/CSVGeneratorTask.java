/*
 * Exports the current member's non-deleted feedings, diapers, lengths, sleeps, weights and notes
 * into a single CSV file in the external cache directory, then offers it through a share chooser.
 * onPreExecute shows a progress dialog on the main thread. doInBackground queries each table in
 * turn and writes the rows of each kind between two comment lines. onPostExecute hides the dialog
 * and starts sharing only when a file came back. Each row comes from the entity's getCsvBean,
 * mapped to columns by NAME_MAPPING.
 */
package com.lornerel.content.csv;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.AsyncTask;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.lornerel.HBPreferences;
import com.lornerel.R;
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
import com.lornerel.dao.Sleep;
import com.lornerel.dao.SleepDao;
import com.lornerel.dao.Weight;
import com.lornerel.dao.WeightDao;
import com.lornerel.ui.dialog.HBProgressDialogFragment;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.UIUtil;

import de.greenrobot.dao.query.LazyList;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.supercsv.io.CsvBeanWriter;
import org.supercsv.io.ICsvBeanWriter;
import org.supercsv.prefs.CsvPreference;

public class CSVGeneratorTask extends AsyncTask<Void, Boolean, File> {

    /**
     * HEADERS and NAME_MAPPING are parallel arrays, so column i is titled HEADERS[i] and filled
     * from the bean property NAME_MAPPING[i], e.g. "BabyName" is read with getBabyName(). Both
     * must keep the same length and order.
     */
    private static final String[] HEADERS = new String[]{"Baby Name", "Start Time", "End Time", "Activity", "Amount", "Percentile", "Duration", "Info", "Notes"};
    private static final String[] NAME_MAPPING = new String[]{"BabyName", "StartTime", "EndTime", "Activity", "Amount", "Percentile", "Duration", "Info", "Notes"};

    /**
     * The Activity is used for the cache directory, strings, the FileProvider URI and the share
     * intent, and it is held until the task ends.
     */
    private Activity mContext;
    private FragmentManager mFragmentManager;

    public CSVGeneratorTask(Activity context, FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;
    }

    @Override
    protected void onProgressUpdate(Boolean... booleans) {
        UIUtil.dismissAnyPrev(mFragmentManager, HBProgressDialogFragment.TAG);
        if (booleans[0]) {
            new HBProgressDialogFragment.Builder(R.string.loading)
                    .create()
                    .show(mFragmentManager, HBProgressDialogFragment.TAG);
        }

    }

    @Override
    protected void onPreExecute() {
        onProgressUpdate(true);
    }

    @Override
    protected File doInBackground(Void... voids) {
        File exportFile = null;
        ICsvBeanWriter beanWriter = null;

        // getId() is called on this member in every query. If it is null, the exception is caught
        // below and no file is returned.
        final Member member = HBPreferences.INSTANCE.getCurrentUser();
        // These are declared outside the try so that the finally block can close any list opened
        // before a failure.
        LazyList<Feeding> feedingList = null;
        LazyList<Diaper> diaperList = null;
        LazyList<Length> lengthList = null;
        LazyList<Sleep> sleepList = null;
        LazyList<Weight> weightList = null;
        LazyList<Note> noteList = null;

        try {
            // A fixed name means each export replaces the previous one, since FileWriter without
            // append truncates the file.
            exportFile = new File(mContext.getExternalCacheDir(), "LorneRelExport.csv");
            if (!exportFile.exists()) {
                exportFile.createNewFile();
            }
            // STANDARD_PREFERENCE writes comma-separated values with double-quote quoting and CRLF
            // line ends.
            beanWriter = new CsvBeanWriter(new FileWriter(exportFile), CsvPreference.STANDARD_PREFERENCE);

            // The header is written once, before all sections.
            beanWriter.writeHeader(HEADERS);

            // FEEDING
            feedingList = HBDataBase.getInstance()
                    .getSession()
                    .getFeedingDao()
                    .queryBuilder()
                    .where(
                            FeedingDao.Properties.Deleted.eq(false),
                            FeedingDao.Properties.MemberId.eq(member.getId())
                    )
                    .orderAsc(FeedingDao.Properties.BabyId, FeedingDao.Properties.StartTime)
                    .listLazyUncached();

            // for feeding list
            beanWriter.writeComment("=== BEGIN Feedings ===");
            for (Feeding feeding : feedingList) {
                // Each bean's properties are read in NAME_MAPPING order, so every row has all nine
                // columns.
                beanWriter.write(feeding.getCsvBean(), NAME_MAPPING);
            }
            beanWriter.writeComment("=== END Feedings ===");

            // DIAPER
            diaperList = HBDataBase.getInstance()
                    .getSession()
                    .getDiaperDao()
                    .queryBuilder()
                    .where(
                            DiaperDao.Properties.Deleted.eq(false),
                            DiaperDao.Properties.MemberId.eq(member.getId())
                    )
                    .orderAsc(DiaperDao.Properties.BabyId, DiaperDao.Properties.DiaperDate)
                    .listLazyUncached();

            // for diaper list
            beanWriter.writeComment("=== BEGIN Diapers ===");
            for (Diaper diaper : diaperList) {
                beanWriter.write(diaper.getCsvBean(), NAME_MAPPING);
            }
            beanWriter.writeComment("=== END Diapers ===");

            // LENGTH
            lengthList = HBDataBase.getInstance()
                    .getSession()
                    .getLengthDao()
                    .queryBuilder()
                    .where(
                            LengthDao.Properties.Deleted.eq(false),
                            LengthDao.Properties.MemberId.eq(member.getId())
                    )
                    .orderAsc(LengthDao.Properties.BabyId, LengthDao.Properties.MeasurementDate)
                    .listLazyUncached();

            // for length list
            beanWriter.writeComment("=== BEGIN Lengths ===");
            for (Length length : lengthList) {
                beanWriter.write(length.getCsvBean(), NAME_MAPPING);
            }
            beanWriter.writeComment("=== END Lengths ===");

            // SLEEP
            sleepList = HBDataBase.getInstance()
                    .getSession()
                    .getSleepDao()
                    .queryBuilder()
                    .where(
                            SleepDao.Properties.Deleted.eq(false),
                            SleepDao.Properties.MemberId.eq(member.getId())
                    )
                    .orderAsc(SleepDao.Properties.BabyId, SleepDao.Properties.StartTime)
                    .listLazyUncached();

            // for sleep list
            beanWriter.writeComment("=== BEGIN Sleeps ===");
            for (Sleep sleep : sleepList) {
                beanWriter.write(sleep.getCsvBean(), NAME_MAPPING);
            }
            beanWriter.writeComment("=== END Sleeps ===");

            // WEIGHT
            weightList = HBDataBase.getInstance()
                    .getSession()
                    .getWeightDao()
                    .queryBuilder()
                    .where(
                            WeightDao.Properties.Deleted.eq(false),
                            WeightDao.Properties.MemberId.eq(member.getId())
                    )
                    .orderAsc(WeightDao.Properties.BabyId, WeightDao.Properties.MeasurementTime)
                    .listLazyUncached();

            // for weight list
            beanWriter.writeComment("=== BEGIN Weights ===");
            for (Weight weight : weightList) {
                beanWriter.write(weight.getCsvBean(), NAME_MAPPING);
            }
            beanWriter.writeComment("=== END Weights ===");

            // NOTE
            noteList = HBDataBase.getInstance()
                    .getSession()
                    .getNoteDao()
                    .queryBuilder()
                    .where(
                            NoteDao.Properties.Deleted.eq(false),
                            NoteDao.Properties.MemberId.eq(member.getId())
                    )
                    .orderAsc(NoteDao.Properties.NoteDate)
                    .listLazyUncached();

            // for note list
            beanWriter.writeComment("=== BEGIN Notes ===");
            for (Note note : noteList) {
                beanWriter.write(note.getCsvBean(), NAME_MAPPING);
            }
            beanWriter.writeComment("=== END Notes ===");

        } catch (IOException e) {
            HBAnalyticsUtil.logException(e);
            exportFile = null;
        } catch (Exception e) {
            HBAnalyticsUtil.logException(e);
            exportFile = null;
        } finally {
            // Closing releases each lazy list's cursor, and a list that was never reached is still
            // null, so it is skipped.
            if (noteList != null) {
                noteList.close();
            }
            if (sleepList != null) {
                sleepList.close();
            }
            if (lengthList != null) {
                lengthList.close();
            }
            if (diaperList != null) {
                diaperList.close();
            }
            if (weightList != null) {
                weightList.close();
            }
            if (feedingList != null) {
                feedingList.close();
            }
            // Closing flushes the buffered output. If that fails, the file may be incomplete, so
            // it is dropped.
            if (beanWriter != null) {
                try {
                    beanWriter.close();
                } catch (IOException e) {
                    HBAnalyticsUtil.logException(e);
                    exportFile = null;
                }
            }
        }
        return exportFile;
    }

    @Override
    protected void onPostExecute(File file) {
        // The progress dialog is hidden before the share chooser opens, whether or not the export
        // succeeded.
        onProgressUpdate(false);
        // The file is null if any step of the export failed.
        if (file != null) {
            // The authority must match a FileProvider declared for the app whose paths cover the
            // cache file, otherwise getUriForFile throws.
            ShareCompat.IntentBuilder.from(mContext)
                    .setType("text/csv")
                    .addStream(FileProvider.getUriForFile(mContext, "com.lornerel.fileProvider", file))
                    .setSubject(mContext.getString(R.string.email_subject_export))
                    .setChooserTitle(R.string.send_email)
                    .startChooser();
        }
    }
}
