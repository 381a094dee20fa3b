/*
 * Maps the Question poll model onto a Realm table named class_Question: one long primary key,
 * scalar columns, a list of links to Choice rows and a single link to an Answer row. Proxy
 * instances read and write their stored row through a ProxyState, which realm$injectObjectContext
 * fills from the thread's BaseRealm.objectContext. QuestionColumnInfo supplies the column index
 * each accessor uses. The static methods check a stored table against the expected schema, build
 * or update rows from JSON objects and streams, copy object graphs into the Realm, bulk-insert
 * through native table calls, and make detached copies. Callers that construct a proxy must set
 * objectContext first and clear it in a finally block afterwards; link fields recurse into
 * ChoiceRealmProxy and AnswerRealmProxy and share one identity cache per operation.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.lornerel.model.poll.Answer;
import com.lornerel.model.poll.Choice;
import com.lornerel.model.poll.Question;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.LinkView;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;
import io.realm.log.RealmLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed form of Question: it overrides every realmGet$ and realmSet$ accessor to go to the bound
 * table row instead of Java fields, and adds the static schema, JSON, copy and insert helpers used
 * by the Realm for this model class.
 */
public class QuestionRealmProxy extends Question
    implements RealmObjectProxy, QuestionRealmProxyInterface {

    /**
     * Holds the column index of each Question field in the open table, resolved once by name, so
     * accessors never search for a column on each call. The fourteen index fields, FIELD_NAMES,
     * the expected schema and the copy method list the same fields, and a new field has to be
     * added to all of them.
     */
    static final class QuestionColumnInfo extends ColumnInfo {
        long mIdIndex;
        long mBabyIdIndex;
        long mCreateDateIndex;
        long mUpdateDateIndex;
        long mTextIndex;
        long mSpreadsheetIdIndex;
        long mValidFromDaysIndex;
        long mValidToDaysIndex;
        long mPriorityIndex;
        long mDeletedIndex;
        long mAnswerTypeIndex;
        long mChoicesIndex;
        long mTotalNumAnswersIndex;
        long mAnswerIndex;

        /**
         * Looks up each field's index in the given table through addColumnDetails, passing the
         * expected type, and gives the base class the field count of 14 that matches the fourteen
         * registrations below.
         */
        QuestionColumnInfo(SharedRealm realm, Table table) {
            super(14);
            this.mIdIndex = addColumnDetails(table, "mId", RealmFieldType.INTEGER);
            this.mBabyIdIndex = addColumnDetails(table, "mBabyId", RealmFieldType.INTEGER);
            this.mCreateDateIndex = addColumnDetails(table, "mCreateDate", RealmFieldType.DATE);
            this.mUpdateDateIndex = addColumnDetails(table, "mUpdateDate", RealmFieldType.DATE);
            this.mTextIndex = addColumnDetails(table, "mText", RealmFieldType.STRING);
            this.mSpreadsheetIdIndex = addColumnDetails(table, "mSpreadsheetId", RealmFieldType.INTEGER);
            this.mValidFromDaysIndex = addColumnDetails(table, "mValidFromDays", RealmFieldType.INTEGER);
            this.mValidToDaysIndex = addColumnDetails(table, "mValidToDays", RealmFieldType.INTEGER);
            this.mPriorityIndex = addColumnDetails(table, "mPriority", RealmFieldType.INTEGER);
            this.mDeletedIndex = addColumnDetails(table, "mDeleted", RealmFieldType.BOOLEAN);
            this.mAnswerTypeIndex = addColumnDetails(table, "mAnswerType", RealmFieldType.STRING);
            this.mChoicesIndex = addColumnDetails(table, "mChoices", RealmFieldType.LIST);
            this.mTotalNumAnswersIndex = addColumnDetails(table, "mTotalNumAnswers", RealmFieldType.INTEGER);
            this.mAnswerIndex = addColumnDetails(table, "mAnswer", RealmFieldType.OBJECT);
        }

        /**
         * Builds a duplicate of another column info. The base constructor takes the mutability
         * flag, and copy(src, this) then transfers each index field.
         */
        QuestionColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new QuestionColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final QuestionColumnInfo src = (QuestionColumnInfo) rawSrc;
            final QuestionColumnInfo dst = (QuestionColumnInfo) rawDst;
            dst.mIdIndex = src.mIdIndex;
            dst.mBabyIdIndex = src.mBabyIdIndex;
            dst.mCreateDateIndex = src.mCreateDateIndex;
            dst.mUpdateDateIndex = src.mUpdateDateIndex;
            dst.mTextIndex = src.mTextIndex;
            dst.mSpreadsheetIdIndex = src.mSpreadsheetIdIndex;
            dst.mValidFromDaysIndex = src.mValidFromDaysIndex;
            dst.mValidToDaysIndex = src.mValidToDaysIndex;
            dst.mPriorityIndex = src.mPriorityIndex;
            dst.mDeletedIndex = src.mDeletedIndex;
            dst.mAnswerTypeIndex = src.mAnswerTypeIndex;
            dst.mChoicesIndex = src.mChoicesIndex;
            dst.mTotalNumAnswersIndex = src.mTotalNumAnswersIndex;
            dst.mAnswerIndex = src.mAnswerIndex;
        }
    }

    /**
     * Field names in the same order as the column indexes and the schema builder; returned by
     * getFieldNames.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("mId");
        fieldNames.add("mBabyId");
        fieldNames.add("mCreateDate");
        fieldNames.add("mUpdateDate");
        fieldNames.add("mText");
        fieldNames.add("mSpreadsheetId");
        fieldNames.add("mValidFromDays");
        fieldNames.add("mValidToDays");
        fieldNames.add("mPriority");
        fieldNames.add("mDeleted");
        fieldNames.add("mAnswerType");
        fieldNames.add("mChoices");
        fieldNames.add("mTotalNumAnswers");
        fieldNames.add("mAnswer");
        // Wrapped as unmodifiable so callers of getFieldNames share this list without being able
        // to change it.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Set only by realm$injectObjectContext; every accessor reads its indexes, so they all depend
     * on that call having run first.
     */
    private QuestionColumnInfo columnInfo;
    /**
     * Binds this proxy to its Realm and row and carries the construction flags; null until
     * realm$injectObjectContext runs, which is also how that method tells a first call from a
     * repeat.
     */
    private ProxyState<Question> proxyState;
    /**
     * Created on the first realmGet$mChoices call and returned by each later call, so all callers
     * of one proxy share one RealmList over the same link column.
     */
    private RealmList<Choice> mChoicesRealmList;

    /**
     * proxyState is dereferenced here, so realm$injectObjectContext must already have run by the
     * time this body executes; otherwise this line throws NullPointerException. Marking
     * construction finished switches every setter from the construction branch to the direct row
     * write.
     */
    QuestionRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        // Reads the per-thread context that copyOrUpdate and createOrUpdateUsingJsonObject fill
        // with objectContext.set just before constructing a proxy. The Realm, row, default-value
        // flag and excluded field names all come from that one snapshot, so the context must not
        // change between set and construction.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (QuestionColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<Question>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public long realmGet$mId() {
        // Every getter calls checkIfValid on the owning Realm first and only then reads the row at
        // the cached column index; the primary key is stored as an INTEGER column.
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.mIdIndex);
    }

    public void realmSet$mId(long value) {
        // Primary Key
        if (!proxyState.isUnderConstruction()) {
            proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'mId' cannot be changed after object was created.");
        }
    }

    @SuppressWarnings("cast")
    public long realmGet$mBabyId() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.mBabyIdIndex);
    }

    public void realmSet$mBabyId(long value) {
        // Setters take one of two paths. Under construction, the value is written only when the
        // context accepts default values, and it goes through the table with the row index; when
        // it is not accepted, the value from the model's own initialisation is dropped and the
        // stored row keeps its content. After construction, the Realm is checked and the row is
        // written directly.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.mBabyIdIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.mBabyIdIndex, value);
    }

    @SuppressWarnings("cast")
    public java.util.Date realmGet$mCreateDate() {
        proxyState.getRealm$realm().checkIfValid();
        // A null stored date is reported as null before getDate is called, since the column is
        // nullable as validateTable requires.
        if (proxyState.getRow$realm().isNull(columnInfo.mCreateDateIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.mCreateDateIndex);
    }

    public void realmSet$mCreateDate(java.util.Date value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Both paths turn a null Date into setNull on the column rather than passing null to
            // setDate.
            if (value == null) {
                row.getTable().setNull(columnInfo.mCreateDateIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setDate(columnInfo.mCreateDateIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mCreateDateIndex);
            return;
        }
        proxyState.getRow$realm().setDate(columnInfo.mCreateDateIndex, value);
    }

    @SuppressWarnings("cast")
    public java.util.Date realmGet$mUpdateDate() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.mUpdateDateIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.mUpdateDateIndex);
    }

    public void realmSet$mUpdateDate(java.util.Date value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mUpdateDateIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setDate(columnInfo.mUpdateDateIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mUpdateDateIndex);
            return;
        }
        proxyState.getRow$realm().setDate(columnInfo.mUpdateDateIndex, value);
    }

    @SuppressWarnings("cast")
    public java.lang.String realmGet$mText() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads the nullable mText column; the stored value is returned as the getString call
        // gives it, with no separate null check here unlike the date getters.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mTextIndex);
    }

    public void realmSet$mText(java.lang.String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // A null text is stored as a null cell; validateTable requires this column to be
            // nullable, so the write is accepted.
            if (value == null) {
                row.getTable().setNull(columnInfo.mTextIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mTextIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mTextIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mTextIndex, value);
    }

    @SuppressWarnings("cast")
    public long realmGet$mSpreadsheetId() {
        proxyState.getRealm$realm().checkIfValid();
        // Stored as a 64-bit INTEGER column, so the long value round-trips unchanged.
        return (long) proxyState.getRow$realm().getLong(columnInfo.mSpreadsheetIdIndex);
    }

    public void realmSet$mSpreadsheetId(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.mSpreadsheetIdIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.mSpreadsheetIdIndex, value);
    }

    @SuppressWarnings("cast")
    public int realmGet$mValidFromDays() {
        proxyState.getRealm$realm().checkIfValid();
        // The column holds 64-bit integers, while this getter casts to int and keeps only the low
        // 32 bits; a stored 4294967297 (2^32 + 1) would read back as 1. The setters only write int
        // values, which fit.
        return (int) proxyState.getRow$realm().getLong(columnInfo.mValidFromDaysIndex);
    }

    public void realmSet$mValidFromDays(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // The int argument widens to long for setLong, so negative values such as -3 are
            // stored as -3.
            row.getTable().setLong(columnInfo.mValidFromDaysIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.mValidFromDaysIndex, value);
    }

    @SuppressWarnings("cast")
    public int realmGet$mValidToDays() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.mValidToDaysIndex);
    }

    public void realmSet$mValidToDays(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.mValidToDaysIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.mValidToDaysIndex, value);
    }

    @SuppressWarnings("cast")
    public int realmGet$mPriority() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.mPriorityIndex);
    }

    public void realmSet$mPriority(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.mPriorityIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.mPriorityIndex, value);
    }

    @SuppressWarnings("cast")
    public boolean realmGet$mDeleted() {
        proxyState.getRealm$realm().checkIfValid();
        // The mDeleted column must be non-nullable, as validateTable checks, so getBoolean always
        // has a value to return.
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.mDeletedIndex);
    }

    public void realmSet$mDeleted(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.mDeletedIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.mDeletedIndex, value);
    }

    @SuppressWarnings("cast")
    public java.lang.String realmGet$mAnswerType() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mAnswerTypeIndex);
    }

    public void realmSet$mAnswerType(java.lang.String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Same null handling as mText: a null answer type becomes a null cell in the nullable
            // STRING column.
            if (value == null) {
                row.getTable().setNull(columnInfo.mAnswerTypeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mAnswerTypeIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mAnswerTypeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mAnswerTypeIndex, value);
    }

    @SuppressWarnings("cast")
    public RealmList<Choice> realmGet$mChoices() {
        // The cached list is returned only after checkIfValid, so a closed or invalid Realm still
        // makes this call throw even when the list was built earlier.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (mChoicesRealmList != null) {
            return mChoicesRealmList;
        } else {
            // The list is built over the row's LinkView for the mChoices column, so it reflects
            // the stored links rather than holding a copy of the elements.
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.mChoicesIndex);
            mChoicesRealmList = new RealmList<Choice>(Choice.class, linkView, proxyState.getRealm$realm());
            return mChoicesRealmList;
        }
    }

    public void realmSet$mChoices(RealmList<Choice> value) {
        // Unlike the scalar setters, the construction branch does not return after preparing the
        // value. It returns early only when defaults are not accepted or the field is excluded;
        // otherwise it falls through to the shared validity check and link write below.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // createOrUpdateUsingJsonObject excludes mChoices when its JSON carries that key, so
            // the list is later filled from the JSON instead of from the model's initial value.
            if (proxyState.getExcludeFields$realm().contains("mChoices")) {
                return;
            }
            // An unmanaged list is rebuilt into a new one: null items and managed items are kept
            // as they are, and each unmanaged Choice is copied into this Realm with copyToRealm,
            // so that the checks below see managed objects.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<Choice> original = value;
                value = new RealmList<Choice>();
                for (Choice item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.mChoicesIndex);
        // The existing links are removed before the new elements are checked. A null value
        // therefore leaves the list empty, and if an element fails a check, the exception is
        // thrown after the clear, with the elements before it already added.
        links.clear();
        if (value == null) {
            // Delete all links
            return;
        }
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            // Every element must be both managed and still valid; an unmanaged Choice passed after
            // construction is not copied and makes this throw.
            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            // Realm instances are compared by reference, so an object from a different Realm
            // instance is rejected even when that instance has the same file open.
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // Only the row index of each Choice is stored in the link list, appended in the order
            // of the given list.
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    @SuppressWarnings("cast")
    public int realmGet$mTotalNumAnswers() {
        proxyState.getRealm$realm().checkIfValid();
        // Same int narrowing as the other int getters: the stored long is cast to int.
        return (int) proxyState.getRow$realm().getLong(columnInfo.mTotalNumAnswersIndex);
    }

    public void realmSet$mTotalNumAnswers(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.mTotalNumAnswersIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.mTotalNumAnswersIndex, value);
    }

    @SuppressWarnings("cast")
    public Answer realmGet$mAnswer() {
        proxyState.getRealm$realm().checkIfValid();
        // A null link reads as null. Otherwise a new Answer object is fetched from the Realm by
        // the linked row index on every call, without the per-proxy caching used for mChoices.
        if (proxyState.getRow$realm().isNullLink(columnInfo.mAnswerIndex)) {
            return null;
        }
        return (Answer) proxyState.getRealm$realm().get(Answer.class, proxyState.getRow$realm().getLink(columnInfo.mAnswerIndex), false, Collections.<String>emptyList());
    }

    public void realmSet$mAnswer(Answer value) {
        // While under construction, the write is skipped when defaults are not accepted or when
        // the JSON path has excluded mAnswer, for the same reasons as in realmSet$mChoices.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("mAnswer")) {
                return;
            }
            // During construction an unmanaged Answer is copied into this Realm first, so the link
            // can point to a row; an already managed one is used as it is.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            // From here on the construction branch either clears the link for null or, after the
            // validity and same-Realm checks, stores the Answer's row index, and then returns
            // without reaching the direct-write path below.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.mAnswerIndex);
                return;
            }
            if (!RealmObject.isValid(value)) {
                throw new IllegalArgumentException("'value' is not a valid managed object.");
            }
            if (((RealmObjectProxy)value).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("'value' belongs to a different Realm.");
            }
            row.getTable().setLink(columnInfo.mAnswerIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // After construction, null clears the link. Any other value must already be managed and
        // valid in this same Realm instance, because this path does not copy unmanaged objects.
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.mAnswerIndex);
            return;
        }
        if (!(RealmObject.isManaged(value) && RealmObject.isValid(value))) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        if (((RealmObjectProxy)value).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
            throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        // Links by row index, so the stored link follows that Answer row and not the Java object
        // passed in.
        proxyState.getRow$realm().setLink(columnInfo.mAnswerIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
    }

    /**
     * Built once when the class loads and returned by getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Describes the schema this model expects. Read against validateTable, the three flags on each
     * scalar property line up with its checks: the first is true only for the mId primary key, the
     * second only for mId and mBabyId, which must carry a search index, and the third exactly for
     * the columns that must be non-nullable. Date and String columns have all three false, so they
     * are nullable.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("Question");
        builder.addProperty("mId", RealmFieldType.INTEGER, true, true, true);
        builder.addProperty("mBabyId", RealmFieldType.INTEGER, false, true, true);
        builder.addProperty("mCreateDate", RealmFieldType.DATE, false, false, false);
        builder.addProperty("mUpdateDate", RealmFieldType.DATE, false, false, false);
        builder.addProperty("mText", RealmFieldType.STRING, false, false, false);
        builder.addProperty("mSpreadsheetId", RealmFieldType.INTEGER, false, false, true);
        builder.addProperty("mValidFromDays", RealmFieldType.INTEGER, false, false, true);
        builder.addProperty("mValidToDays", RealmFieldType.INTEGER, false, false, true);
        builder.addProperty("mPriority", RealmFieldType.INTEGER, false, false, true);
        builder.addProperty("mDeleted", RealmFieldType.BOOLEAN, false, false, true);
        builder.addProperty("mAnswerType", RealmFieldType.STRING, false, false, false);
        // Link properties name their target class, Choice here and Answer below, instead of taking
        // the flags used for scalars.
        builder.addLinkedProperty("mChoices", RealmFieldType.LIST, "Choice");
        builder.addProperty("mTotalNumAnswers", RealmFieldType.INTEGER, false, false, true);
        builder.addLinkedProperty("mAnswer", RealmFieldType.OBJECT, "Answer");
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Checks that the file's class_Question table matches this model and returns the column info
     * the accessors will use. Every mismatch throws RealmMigrationNeededException with the Realm
     * path, and the checks run in a fixed order, so only the first problem found is reported.
     */
    public static QuestionColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_Question")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'Question' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_Question");
        final long columnCount = table.getColumnCount();
        // Exactly 14 columns are expected. For example, 13 always throws; 15 only writes a debug
        // log when allowExtraColumns is true and throws when it is false.
        if (columnCount != 14) {
            if (columnCount < 14) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 14 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 14 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 14 but was " + columnCount);
            }
        }
        // Maps each stored column name to its type, so the per-field checks below can test
        // presence and type by name.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before any field is checked; the nullability and link-target checks below read its
        // indexes, while presence and type are checked through the name map.
        final QuestionColumnInfo columnInfo = new QuestionColumnInfo(sharedRealm, table);

        // Check primary key.
        if (!table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary key not defined for field 'mId' in existing Realm file. @PrimaryKey was added.");
        } else if (table.getPrimaryKey() != columnInfo.mIdIndex) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key annotation definition was changed, from field " +
                    table.getColumnName(table.getPrimaryKey()) +
                    " to field mId");
        } else if (!columnTypes.containsKey("mId")) {
            // After confirming a primary key exists and sits on the mId column, mId must also be
            // present, be INTEGER, be non-nullable and have a search index.
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        } else if (columnTypes.get("mId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'long' for field 'mId' in existing Realm file.");
        } else if (table.isColumnNullable(columnInfo.mIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mId' does support null values in the existing Realm file. Use corresponding boxed type for field 'mId' or migrate using RealmObjectSchema.setNullable().");
        } else if (!table.hasSearchIndex(table.getColumnIndex("mId"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'mId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }

        // Every remaining scalar field is checked the same way: it must exist and have the
        // expected type. Primitive fields (long, int, boolean) must be non-nullable, while Date
        // and String fields must be nullable.
        if (!columnTypes.containsKey("mBabyId")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mBabyId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        } else if (columnTypes.get("mBabyId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'long' for field 'mBabyId' in existing Realm file.");
        } else if (table.isColumnNullable(columnInfo.mBabyIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mBabyId' does support null values in the existing Realm file. Use corresponding boxed type for field 'mBabyId' or migrate using RealmObjectSchema.setNullable().");
        } else if (!table.hasSearchIndex(table.getColumnIndex("mBabyId"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'mBabyId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }

        if (!columnTypes.containsKey("mCreateDate")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mCreateDate' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        } else if (columnTypes.get("mCreateDate") != RealmFieldType.DATE) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Date' for field 'mCreateDate' in existing Realm file.");
        } else if (!table.isColumnNullable(columnInfo.mCreateDateIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mCreateDate' is required. Either set @Required to field 'mCreateDate' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mUpdateDate")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mUpdateDate' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        } else if (columnTypes.get("mUpdateDate") != RealmFieldType.DATE) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Date' for field 'mUpdateDate' in existing Realm file.");
        } else if (!table.isColumnNullable(columnInfo.mUpdateDateIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mUpdateDate' is required. Either set @Required to field 'mUpdateDate' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mText")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mText' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        } else if (columnTypes.get("mText") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mText' in existing Realm file.");
        } else if (!table.isColumnNullable(columnInfo.mTextIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mText' is required. Either set @Required to field 'mText' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mSpreadsheetId")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mSpreadsheetId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        } else if (columnTypes.get("mSpreadsheetId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'long' for field 'mSpreadsheetId' in existing Realm file.");
        } else if (table.isColumnNullable(columnInfo.mSpreadsheetIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mSpreadsheetId' does support null values in the existing Realm file. Use corresponding boxed type for field 'mSpreadsheetId' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mValidFromDays")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mValidFromDays' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        } else if (columnTypes.get("mValidFromDays") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'mValidFromDays' in existing Realm file.");
        } else if (table.isColumnNullable(columnInfo.mValidFromDaysIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mValidFromDays' does support null values in the existing Realm file. Use corresponding boxed type for field 'mValidFromDays' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mValidToDays")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mValidToDays' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        } else if (columnTypes.get("mValidToDays") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'mValidToDays' in existing Realm file.");
        } else if (table.isColumnNullable(columnInfo.mValidToDaysIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mValidToDays' does support null values in the existing Realm file. Use corresponding boxed type for field 'mValidToDays' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mPriority")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mPriority' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        } else if (columnTypes.get("mPriority") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'mPriority' in existing Realm file.");
        } else if (table.isColumnNullable(columnInfo.mPriorityIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mPriority' does support null values in the existing Realm file. Use corresponding boxed type for field 'mPriority' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mDeleted")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mDeleted' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        } else if (columnTypes.get("mDeleted") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'mDeleted' in existing Realm file.");
        } else if (table.isColumnNullable(columnInfo.mDeletedIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mDeleted' does support null values in the existing Realm file. Use corresponding boxed type for field 'mDeleted' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mAnswerType")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mAnswerType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        } else if (columnTypes.get("mAnswerType") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mAnswerType' in existing Realm file.");
        } else if (!table.isColumnNullable(columnInfo.mAnswerTypeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mAnswerType' is required. Either set @Required to field 'mAnswerType' or migrate using RealmObjectSchema.setNullable().");
        }

        // Link fields need the right column type and the target table; for mChoices, a LIST column
        // and a class_Choice table.
        if (!columnTypes.containsKey("mChoices")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mChoices'");
        } else if (columnTypes.get("mChoices") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Choice' for field 'mChoices'");
        } else if (!sharedRealm.hasTable("class_Choice")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_Choice' for field 'mChoices'");
        }
        Table table_1 = sharedRealm.getTable("class_Choice");
        // Compares the stored link's target table with class_Choice by schema rather than by name,
        // and reports both names when they differ.
        if (!table.getLinkTarget(columnInfo.mChoicesIndex).hasSameSchema(table_1)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'mChoices': '" +
                    table.getLinkTarget(columnInfo.mChoicesIndex).getName() +
                    "' expected - was '" +
                    table_1.getName() +
                    "'");
        }

        if (!columnTypes.containsKey("mTotalNumAnswers")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mTotalNumAnswers' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        } else if (columnTypes.get("mTotalNumAnswers") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'mTotalNumAnswers' in existing Realm file.");
        } else if (table.isColumnNullable(columnInfo.mTotalNumAnswersIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mTotalNumAnswers' does support null values in the existing Realm file. Use corresponding boxed type for field 'mTotalNumAnswers' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mAnswer")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mAnswer' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        } else if (columnTypes.get("mAnswer") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Answer' for field 'mAnswer'");
        } else if (!sharedRealm.hasTable("class_Answer")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_Answer' for field 'mAnswer'");
        }
        Table table_2 = sharedRealm.getTable("class_Answer");
        // The same target check as for mChoices, applied to the single Answer link and the
        // class_Answer table.
        if (!table.getLinkTarget(columnInfo.mAnswerIndex).hasSameSchema(table_2)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmObject for field 'mAnswer': '" +
                    table.getLinkTarget(columnInfo.mAnswerIndex).getName() +
                    "' expected - was '" +
                    table_2.getName() +
                    "'");
        }

        // Only reached when every check passed; the column info built above is handed back for the
        // accessors to use.
        return columnInfo;
    }

    public static String getTableName() {
        // The fixed table name checked by validateTable: the model name with the class_ prefix.
        return "class_Question";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @SuppressWarnings("cast")
    public static Question createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Collects link field names that the JSON will set, so constructor-time setters leave
        // those links alone.
        final List<String> excludeFields = new ArrayList<String>(2);
        Question obj = null;
        if (update) {
            Table table = realm.getTable(Question.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = Table.NO_MATCH;
            // org.json's isNull is true both for a null value and for a missing key, so an absent
            // mId skips the lookup as well.
            if (!json.isNull("mId")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("mId"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // Binds the existing row with acceptDefaultValue false, so the model's own
                    // field initialisers run as no-ops and cannot overwrite stored values before
                    // the JSON is applied.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(Question.class), false, Collections.<String> emptyList());
                    obj = new io.realm.QuestionRealmProxy();
                } finally {
                    // Cleared in finally, so a failing construction does not leave this row's
                    // context behind for the next proxy built on this thread.
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            // Only relevant when a new object is created: a link key present in the JSON is
            // excluded from default handling because it is set from the JSON further down.
            if (json.has("mChoices")) {
                excludeFields.add("mChoices");
            }
            if (json.has("mAnswer")) {
                excludeFields.add("mAnswer");
            }
            if (json.has("mId")) {
                if (json.isNull("mId")) {
                    // New rows are created with acceptDefaultValue true, so the model's initial
                    // field values are written first and JSON values then replace them. A JSON
                    // null mId creates the row with a null primary key value.
                    obj = (io.realm.QuestionRealmProxy) realm.createObjectInternal(Question.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.QuestionRealmProxy) realm.createObjectInternal(Question.class, json.getLong("mId"), true, excludeFields);
                }
            } else {
                // An update with no matching row falls through to here as well, so mId must be
                // present whenever a new row is needed.
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'mId'.");
            }
        }

        final QuestionRealmProxyInterface objProxy = (QuestionRealmProxyInterface) obj;
        // Each scalar key follows one pattern: an absent key leaves the field unchanged, null is
        // rejected for primitive fields and stored as null for nullable ones, and any other value
        // is converted and set.
        if (json.has("mBabyId")) {
            if (json.isNull("mBabyId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'mBabyId' to null.");
            } else {
                objProxy.realmSet$mBabyId((long) json.getLong("mBabyId"));
            }
        }
        if (json.has("mCreateDate")) {
            if (json.isNull("mCreateDate")) {
                objProxy.realmSet$mCreateDate(null);
            } else {
                // A date may arrive as a string, parsed by JsonUtils.stringToDate, or as a number
                // taken as milliseconds since the epoch; 0 becomes the epoch itself.
                Object timestamp = json.get("mCreateDate");
                if (timestamp instanceof String) {
                    objProxy.realmSet$mCreateDate(JsonUtils.stringToDate((String) timestamp));
                } else {
                    objProxy.realmSet$mCreateDate(new java.util.Date(json.getLong("mCreateDate")));
                }
            }
        }
        if (json.has("mUpdateDate")) {
            if (json.isNull("mUpdateDate")) {
                objProxy.realmSet$mUpdateDate(null);
            } else {
                Object timestamp = json.get("mUpdateDate");
                if (timestamp instanceof String) {
                    objProxy.realmSet$mUpdateDate(JsonUtils.stringToDate((String) timestamp));
                } else {
                    objProxy.realmSet$mUpdateDate(new java.util.Date(json.getLong("mUpdateDate")));
                }
            }
        }
        if (json.has("mText")) {
            if (json.isNull("mText")) {
                objProxy.realmSet$mText(null);
            } else {
                objProxy.realmSet$mText((java.lang.String) json.getString("mText"));
            }
        }
        if (json.has("mSpreadsheetId")) {
            if (json.isNull("mSpreadsheetId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'mSpreadsheetId' to null.");
            } else {
                objProxy.realmSet$mSpreadsheetId((long) json.getLong("mSpreadsheetId"));
            }
        }
        if (json.has("mValidFromDays")) {
            if (json.isNull("mValidFromDays")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'mValidFromDays' to null.");
            } else {
                objProxy.realmSet$mValidFromDays((int) json.getInt("mValidFromDays"));
            }
        }
        if (json.has("mValidToDays")) {
            if (json.isNull("mValidToDays")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'mValidToDays' to null.");
            } else {
                objProxy.realmSet$mValidToDays((int) json.getInt("mValidToDays"));
            }
        }
        if (json.has("mPriority")) {
            if (json.isNull("mPriority")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'mPriority' to null.");
            } else {
                objProxy.realmSet$mPriority((int) json.getInt("mPriority"));
            }
        }
        if (json.has("mDeleted")) {
            if (json.isNull("mDeleted")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'mDeleted' to null.");
            } else {
                objProxy.realmSet$mDeleted((boolean) json.getBoolean("mDeleted"));
            }
        }
        if (json.has("mAnswerType")) {
            if (json.isNull("mAnswerType")) {
                objProxy.realmSet$mAnswerType(null);
            } else {
                objProxy.realmSet$mAnswerType((java.lang.String) json.getString("mAnswerType"));
            }
        }
        if (json.has("mChoices")) {
            if (json.isNull("mChoices")) {
                objProxy.realmSet$mChoices(null);
            } else {
                // The stored list is emptied first, so the result holds exactly the JSON array's
                // elements in its order, each created or updated through ChoiceRealmProxy with the
                // same update flag.
                objProxy.realmGet$mChoices().clear();
                JSONArray array = json.getJSONArray("mChoices");
                for (int i = 0; i < array.length(); i++) {
                    Choice item = ChoiceRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$mChoices().add(item);
                }
            }
        }
        if (json.has("mTotalNumAnswers")) {
            if (json.isNull("mTotalNumAnswers")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'mTotalNumAnswers' to null.");
            } else {
                objProxy.realmSet$mTotalNumAnswers((int) json.getInt("mTotalNumAnswers"));
            }
        }
        if (json.has("mAnswer")) {
            if (json.isNull("mAnswer")) {
                objProxy.realmSet$mAnswer(null);
            } else {
                // The nested object is created or updated first, then linked through the setter,
                // which checks that it is valid and in this Realm.
                Answer mAnswerObj = AnswerRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("mAnswer"), update);
                objProxy.realmSet$mAnswer(mAnswerObj);
            }
        }
        // Returns the bound or newly created proxy, carrying every value the JSON supplied.
        return obj;
    }

    @SuppressWarnings("cast")
    public static Question createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        final Question obj = new Question();
        final QuestionRealmProxyInterface objProxy = (QuestionRealmProxyInterface) obj;
        reader.beginObject();
        boolean hasPrimaryKey = false;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("mId")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before throwing, which leaves the reader
                    // positioned after this value.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'mId' to null.");
                } else {
                    objProxy.realmSet$mId((long) reader.nextLong());
                }
                // Recorded only after a non-null value has been read, so the check after the loop
                // catches a missing key.
                hasPrimaryKey = true;
            } else if (name.equals("mBabyId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'mBabyId' to null.");
                } else {
                    objProxy.realmSet$mBabyId((long) reader.nextLong());
                }
            } else if (name.equals("mCreateDate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$mCreateDate(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        objProxy.realmSet$mCreateDate(new Date(timestamp));
                    }
                } else {
                    objProxy.realmSet$mCreateDate(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("mUpdateDate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$mUpdateDate(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        objProxy.realmSet$mUpdateDate(new Date(timestamp));
                    }
                } else {
                    objProxy.realmSet$mUpdateDate(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("mText")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$mText(null);
                } else {
                    objProxy.realmSet$mText((java.lang.String) reader.nextString());
                }
            } else if (name.equals("mSpreadsheetId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'mSpreadsheetId' to null.");
                } else {
                    objProxy.realmSet$mSpreadsheetId((long) reader.nextLong());
                }
            } else if (name.equals("mValidFromDays")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'mValidFromDays' to null.");
                } else {
                    objProxy.realmSet$mValidFromDays((int) reader.nextInt());
                }
            } else if (name.equals("mValidToDays")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'mValidToDays' to null.");
                } else {
                    objProxy.realmSet$mValidToDays((int) reader.nextInt());
                }
            } else if (name.equals("mPriority")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'mPriority' to null.");
                } else {
                    objProxy.realmSet$mPriority((int) reader.nextInt());
                }
            } else if (name.equals("mDeleted")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'mDeleted' to null.");
                } else {
                    objProxy.realmSet$mDeleted((boolean) reader.nextBoolean());
                }
            } else if (name.equals("mAnswerType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$mAnswerType(null);
                } else {
                    objProxy.realmSet$mAnswerType((java.lang.String) reader.nextString());
                }
            } else if (name.equals("mChoices")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$mChoices(null);
                } else {
                    // A fresh unmanaged list is set and then filled from the array, each element
                    // being read by ChoiceRealmProxy.createUsingJsonStream with the same reader.
                    objProxy.realmSet$mChoices(new RealmList<Choice>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Choice item = ChoiceRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$mChoices().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("mTotalNumAnswers")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'mTotalNumAnswers' to null.");
                } else {
                    objProxy.realmSet$mTotalNumAnswers((int) reader.nextInt());
                }
            } else if (name.equals("mAnswer")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$mAnswer(null);
                } else {
                    Answer mAnswerObj = AnswerRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$mAnswer(mAnswerObj);
                }
            } else {
                // Unknown keys are skipped, so extra JSON fields do not fail the parse.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked only after the whole object is consumed, so the reader is already positioned
        // past it when this throws.
        if (!hasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'mId'.");
        }
        // copyToRealm performs the actual write and returns the managed object; the unmanaged obj
        // built above is not itself managed.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns a managed Question for the given object: the object itself if it already belongs to
     * this Realm's file, the proxy already recorded in cache, an existing row updated from it
     * (when update is true and its mId is found), or a new copy.
     */
    public static Question copyOrUpdate(Realm realm, Question object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Objects managed by a Realm on another thread are refused before anything is read from
        // them.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // An object already managed in a Realm with the same path needs no copy and is returned
        // unchanged.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to their managed proxies within one operation, so shared
        // or cyclic references resolve to the same row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Question) cachedRealmObject;
        }
        Question realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Question.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Looks the source's mId up in the primary key column; with no match, the object is
            // copied instead, though the update flag is still passed on for nested objects.
            long rowIndex = table.findFirstLong(pkColumnIndex, ((QuestionRealmProxyInterface) object).realmGet$mId());
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(Question.class), false, Collections.<String> emptyList());
                    realmObject = new io.realm.QuestionRealmProxy();
                    // Recorded in the cache before update runs, so a link cycle back to this
                    // object finds the proxy instead of recursing.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }
        // update overwrites the found row; copy creates a new row with the source's mId.
        return (canUpdate) ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
    }

    /**
     * Creates a new row for newObject with its mId and copies every other field and link into it,
     * sharing the cache with copyOrUpdate so each source object maps to one managed object.
     */
    public static Question copy(Realm realm, Question newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Question) cachedRealmObject;
        }

        // acceptDefaultValue is false, so the model's initial values are dropped during
        // construction and only the source values copied below reach the row.
        Question realmObject = realm.createObjectInternal(Question.class, ((QuestionRealmProxyInterface) newObject).realmGet$mId(), false, Collections.<String>emptyList());
        // Cached before links are followed, so a Choice or Answer that refers back to this
        // Question reuses this row.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        QuestionRealmProxyInterface realmObjectSource = (QuestionRealmProxyInterface) newObject;
        QuestionRealmProxyInterface realmObjectCopy = (QuestionRealmProxyInterface) realmObject;

        realmObjectCopy.realmSet$mBabyId(realmObjectSource.realmGet$mBabyId());
        realmObjectCopy.realmSet$mCreateDate(realmObjectSource.realmGet$mCreateDate());
        realmObjectCopy.realmSet$mUpdateDate(realmObjectSource.realmGet$mUpdateDate());
        realmObjectCopy.realmSet$mText(realmObjectSource.realmGet$mText());
        realmObjectCopy.realmSet$mSpreadsheetId(realmObjectSource.realmGet$mSpreadsheetId());
        realmObjectCopy.realmSet$mValidFromDays(realmObjectSource.realmGet$mValidFromDays());
        realmObjectCopy.realmSet$mValidToDays(realmObjectSource.realmGet$mValidToDays());
        realmObjectCopy.realmSet$mPriority(realmObjectSource.realmGet$mPriority());
        realmObjectCopy.realmSet$mDeleted(realmObjectSource.realmGet$mDeleted());
        realmObjectCopy.realmSet$mAnswerType(realmObjectSource.realmGet$mAnswerType());

        RealmList<Choice> mChoicesList = realmObjectSource.realmGet$mChoices();
        // An already cached Choice is linked directly; any other is passed to
        // ChoiceRealmProxy.copyOrUpdate with the same update flag. A null source list leaves the
        // new row's list empty.
        if (mChoicesList != null) {
            RealmList<Choice> mChoicesRealmList = realmObjectCopy.realmGet$mChoices();
            for (int i = 0; i < mChoicesList.size(); i++) {
                Choice mChoicesItem = mChoicesList.get(i);
                Choice cacheChoice = (Choice) cache.get(mChoicesItem);
                if (cacheChoice != null) {
                    mChoicesRealmList.add(cacheChoice);
                } else {
                    mChoicesRealmList.add(ChoiceRealmProxy.copyOrUpdate(realm, mChoicesItem, update, cache));
                }
            }
        }

        realmObjectCopy.realmSet$mTotalNumAnswers(realmObjectSource.realmGet$mTotalNumAnswers());

        // A null Answer clears the link; otherwise the cached or copied managed Answer is linked.
        Answer mAnswerObj = realmObjectSource.realmGet$mAnswer();
        if (mAnswerObj == null) {
            realmObjectCopy.realmSet$mAnswer(null);
        } else {
            Answer cacheAnswer = (Answer) cache.get(mAnswerObj);
            if (cacheAnswer != null) {
                realmObjectCopy.realmSet$mAnswer(cacheAnswer);
            } else {
                realmObjectCopy.realmSet$mAnswer(AnswerRealmProxy.copyOrUpdate(realm, mAnswerObj, update, cache));
            }
        }
        return realmObject;
    }

    /**
     * Writes one Question straight into the table through native calls, without creating a proxy,
     * and returns its row index. The cache maps each written object to its row index, so shared
     * objects are written once. A Question whose mId already exists makes this throw.
     */
    public static long insert(Realm realm, Question object, Map<RealmModel, Long> cache) {
        // An object already managed in a Realm with this path is not written again; its own row
        // index is returned.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(Question.class);
        long tableNativePtr = table.getNativePtr();
        QuestionColumnInfo columnInfo = (QuestionColumnInfo) realm.schema.getColumnInfo(Question.class);
        long pkColumnIndex = table.getPrimaryKey();
        // Boxed from the primitive long mId, so the null check is always true and the lookup
        // always runs.
        Object primaryKeyValue = ((QuestionRealmProxyInterface) object).realmGet$mId();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((QuestionRealmProxyInterface) object).realmGet$mId());
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, ((QuestionRealmProxyInterface) object).realmGet$mId());
        } else {
            // An existing row with the same mId is an error for plain insert; insertOrUpdate
            // reuses the row instead.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Cached right after the row exists, so links from nested objects back to this Question
        // resolve to this row.
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.mBabyIdIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mBabyId(), false);
        // Null dates and strings are simply not written; the row is new, so those columns keep
        // whatever the row was created with.
        java.util.Date realmGet$mCreateDate = ((QuestionRealmProxyInterface) object).realmGet$mCreateDate();
        if (realmGet$mCreateDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.mCreateDateIndex, rowIndex, realmGet$mCreateDate.getTime(), false);
        }
        java.util.Date realmGet$mUpdateDate = ((QuestionRealmProxyInterface) object).realmGet$mUpdateDate();
        if (realmGet$mUpdateDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.mUpdateDateIndex, rowIndex, realmGet$mUpdateDate.getTime(), false);
        }
        String realmGet$mText = ((QuestionRealmProxyInterface) object).realmGet$mText();
        if (realmGet$mText != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mTextIndex, rowIndex, realmGet$mText, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.mSpreadsheetIdIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mSpreadsheetId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.mValidFromDaysIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mValidFromDays(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.mValidToDaysIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mValidToDays(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.mPriorityIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mPriority(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.mDeletedIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mDeleted(), false);
        String realmGet$mAnswerType = ((QuestionRealmProxyInterface) object).realmGet$mAnswerType();
        if (realmGet$mAnswerType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mAnswerTypeIndex, rowIndex, realmGet$mAnswerType, false);
        }

        // Each Choice is looked up in the cache or inserted first, then its row index is appended
        // to the link list; a null list adds nothing.
        RealmList<Choice> mChoicesList = ((QuestionRealmProxyInterface) object).realmGet$mChoices();
        if (mChoicesList != null) {
            long mChoicesNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.mChoicesIndex, rowIndex);
            for (Choice mChoicesItem : mChoicesList) {
                Long cacheItemIndexChoices = cache.get(mChoicesItem);
                if (cacheItemIndexChoices == null) {
                    cacheItemIndexChoices = ChoiceRealmProxy.insert(realm, mChoicesItem, cache);
                }
                LinkView.nativeAdd(mChoicesNativeLinkViewPtr, cacheItemIndexChoices);
            }
        }

        Table.nativeSetLong(tableNativePtr, columnInfo.mTotalNumAnswersIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mTotalNumAnswers(), false);

        // The Answer is inserted or reused the same way and linked by row index; a null Answer
        // leaves the link unset.
        Answer mAnswerObj = ((QuestionRealmProxyInterface) object).realmGet$mAnswer();
        if (mAnswerObj != null) {
            Long cacheAnswer = cache.get(mAnswerObj);
            if (cacheAnswer == null) {
                cacheAnswer = AnswerRealmProxy.insert(realm, mAnswerObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.mAnswerIndex, rowIndex, cacheAnswer, false);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insert: it looks up the table, column info and key column once and then writes
     * each object the same way. Objects already in the cache, including ones written as links of
     * earlier objects, are skipped.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(Question.class);
        long tableNativePtr = table.getNativePtr();
        QuestionColumnInfo columnInfo = (QuestionColumnInfo) realm.schema.getColumnInfo(Question.class);
        long pkColumnIndex = table.getPrimaryKey();
        Question object = null;
        while (objects.hasNext()) {
            object = (Question) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // A Question already managed here is only recorded with its row index and not
                    // rewritten.
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                Object primaryKeyValue = ((QuestionRealmProxyInterface) object).realmGet$mId();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((QuestionRealmProxyInterface) object).realmGet$mId());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, ((QuestionRealmProxyInterface) object).realmGet$mId());
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.mBabyIdIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mBabyId(), false);
                java.util.Date realmGet$mCreateDate = ((QuestionRealmProxyInterface) object).realmGet$mCreateDate();
                if (realmGet$mCreateDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.mCreateDateIndex, rowIndex, realmGet$mCreateDate.getTime(), false);
                }
                java.util.Date realmGet$mUpdateDate = ((QuestionRealmProxyInterface) object).realmGet$mUpdateDate();
                if (realmGet$mUpdateDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.mUpdateDateIndex, rowIndex, realmGet$mUpdateDate.getTime(), false);
                }
                String realmGet$mText = ((QuestionRealmProxyInterface) object).realmGet$mText();
                if (realmGet$mText != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mTextIndex, rowIndex, realmGet$mText, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.mSpreadsheetIdIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mSpreadsheetId(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.mValidFromDaysIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mValidFromDays(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.mValidToDaysIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mValidToDays(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.mPriorityIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mPriority(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.mDeletedIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mDeleted(), false);
                String realmGet$mAnswerType = ((QuestionRealmProxyInterface) object).realmGet$mAnswerType();
                if (realmGet$mAnswerType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mAnswerTypeIndex, rowIndex, realmGet$mAnswerType, false);
                }

                RealmList<Choice> mChoicesList = ((QuestionRealmProxyInterface) object).realmGet$mChoices();
                if (mChoicesList != null) {
                    long mChoicesNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.mChoicesIndex, rowIndex);
                    for (Choice mChoicesItem : mChoicesList) {
                        Long cacheItemIndexChoices = cache.get(mChoicesItem);
                        if (cacheItemIndexChoices == null) {
                            cacheItemIndexChoices = ChoiceRealmProxy.insert(realm, mChoicesItem, cache);
                        }
                        LinkView.nativeAdd(mChoicesNativeLinkViewPtr, cacheItemIndexChoices);
                    }
                }

                Table.nativeSetLong(tableNativePtr, columnInfo.mTotalNumAnswersIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mTotalNumAnswers(), false);

                Answer mAnswerObj = ((QuestionRealmProxyInterface) object).realmGet$mAnswer();
                if (mAnswerObj != null) {
                    Long cacheAnswer = cache.get(mAnswerObj);
                    if (cacheAnswer == null) {
                        cacheAnswer = AnswerRealmProxy.insert(realm, mAnswerObj, cache);
                    }
                    // Links the Answer row by its index, as the single-object insert does.
                    table.setLink(columnInfo.mAnswerIndex, rowIndex, cacheAnswer, false);
                }
            }
        }
    }

    /**
     * Like insert, but an existing row with the same mId is overwritten instead of causing an
     * error. Because the row may already hold data, nulls are written explicitly, the link list is
     * cleared, and a null Answer clears the link.
     */
    public static long insertOrUpdate(Realm realm, Question object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(Question.class);
        long tableNativePtr = table.getNativePtr();
        QuestionColumnInfo columnInfo = (QuestionColumnInfo) realm.schema.getColumnInfo(Question.class);
        long pkColumnIndex = table.getPrimaryKey();
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((QuestionRealmProxyInterface) object).realmGet$mId();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((QuestionRealmProxyInterface) object).realmGet$mId());
        }
        // A matching row is reused; a new one is created only when no row has this mId.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, ((QuestionRealmProxyInterface) object).realmGet$mId());
        }
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.mBabyIdIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mBabyId(), false);
        java.util.Date realmGet$mCreateDate = ((QuestionRealmProxyInterface) object).realmGet$mCreateDate();
        if (realmGet$mCreateDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.mCreateDateIndex, rowIndex, realmGet$mCreateDate.getTime(), false);
        } else {
            // Writing null explicitly replaces any value an existing row held; insert can skip
            // this because its rows are always new.
            Table.nativeSetNull(tableNativePtr, columnInfo.mCreateDateIndex, rowIndex, false);
        }
        java.util.Date realmGet$mUpdateDate = ((QuestionRealmProxyInterface) object).realmGet$mUpdateDate();
        if (realmGet$mUpdateDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.mUpdateDateIndex, rowIndex, realmGet$mUpdateDate.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mUpdateDateIndex, rowIndex, false);
        }
        String realmGet$mText = ((QuestionRealmProxyInterface) object).realmGet$mText();
        if (realmGet$mText != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mTextIndex, rowIndex, realmGet$mText, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mTextIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.mSpreadsheetIdIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mSpreadsheetId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.mValidFromDaysIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mValidFromDays(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.mValidToDaysIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mValidToDays(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.mPriorityIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mPriority(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.mDeletedIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mDeleted(), false);
        String realmGet$mAnswerType = ((QuestionRealmProxyInterface) object).realmGet$mAnswerType();
        if (realmGet$mAnswerType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mAnswerTypeIndex, rowIndex, realmGet$mAnswerType, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mAnswerTypeIndex, rowIndex, false);
        }
        // The list is cleared even when the source list is null, so the result matches the source
        // exactly, with an empty list for null.
        long mChoicesNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.mChoicesIndex, rowIndex);
        LinkView.nativeClear(mChoicesNativeLinkViewPtr);
        RealmList<Choice> mChoicesList = ((QuestionRealmProxyInterface) object).realmGet$mChoices();
        if (mChoicesList != null) {
            for (Choice mChoicesItem : mChoicesList) {
                Long cacheItemIndexChoices = cache.get(mChoicesItem);
                if (cacheItemIndexChoices == null) {
                    // Nested Choices go through insertOrUpdate too, so existing Choice rows are
                    // overwritten rather than rejected.
                    cacheItemIndexChoices = ChoiceRealmProxy.insertOrUpdate(realm, mChoicesItem, cache);
                }
                LinkView.nativeAdd(mChoicesNativeLinkViewPtr, cacheItemIndexChoices);
            }
        }

        Table.nativeSetLong(tableNativePtr, columnInfo.mTotalNumAnswersIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mTotalNumAnswers(), false);

        Answer mAnswerObj = ((QuestionRealmProxyInterface) object).realmGet$mAnswer();
        if (mAnswerObj != null) {
            Long cacheAnswer = cache.get(mAnswerObj);
            if (cacheAnswer == null) {
                cacheAnswer = AnswerRealmProxy.insertOrUpdate(realm, mAnswerObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.mAnswerIndex, rowIndex, cacheAnswer, false);
        } else {
            // Clears any link an existing row held when the source has no Answer.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.mAnswerIndex, rowIndex);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate: it resolves the table and column info once and applies the same
     * overwrite rules to each object not yet in the cache.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(Question.class);
        long tableNativePtr = table.getNativePtr();
        QuestionColumnInfo columnInfo = (QuestionColumnInfo) realm.schema.getColumnInfo(Question.class);
        long pkColumnIndex = table.getPrimaryKey();
        Question object = null;
        while (objects.hasNext()) {
            object = (Question) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((QuestionRealmProxyInterface) object).realmGet$mId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((QuestionRealmProxyInterface) object).realmGet$mId());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, ((QuestionRealmProxyInterface) object).realmGet$mId());
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.mBabyIdIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mBabyId(), false);
                java.util.Date realmGet$mCreateDate = ((QuestionRealmProxyInterface) object).realmGet$mCreateDate();
                if (realmGet$mCreateDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.mCreateDateIndex, rowIndex, realmGet$mCreateDate.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mCreateDateIndex, rowIndex, false);
                }
                java.util.Date realmGet$mUpdateDate = ((QuestionRealmProxyInterface) object).realmGet$mUpdateDate();
                if (realmGet$mUpdateDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.mUpdateDateIndex, rowIndex, realmGet$mUpdateDate.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mUpdateDateIndex, rowIndex, false);
                }
                String realmGet$mText = ((QuestionRealmProxyInterface) object).realmGet$mText();
                if (realmGet$mText != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mTextIndex, rowIndex, realmGet$mText, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mTextIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.mSpreadsheetIdIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mSpreadsheetId(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.mValidFromDaysIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mValidFromDays(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.mValidToDaysIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mValidToDays(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.mPriorityIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mPriority(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.mDeletedIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mDeleted(), false);
                String realmGet$mAnswerType = ((QuestionRealmProxyInterface) object).realmGet$mAnswerType();
                if (realmGet$mAnswerType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mAnswerTypeIndex, rowIndex, realmGet$mAnswerType, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mAnswerTypeIndex, rowIndex, false);
                }
                long mChoicesNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.mChoicesIndex, rowIndex);
                LinkView.nativeClear(mChoicesNativeLinkViewPtr);
                RealmList<Choice> mChoicesList = ((QuestionRealmProxyInterface) object).realmGet$mChoices();
                if (mChoicesList != null) {
                    for (Choice mChoicesItem : mChoicesList) {
                        Long cacheItemIndexChoices = cache.get(mChoicesItem);
                        if (cacheItemIndexChoices == null) {
                            cacheItemIndexChoices = ChoiceRealmProxy.insertOrUpdate(realm, mChoicesItem, cache);
                        }
                        LinkView.nativeAdd(mChoicesNativeLinkViewPtr, cacheItemIndexChoices);
                    }
                }

                Table.nativeSetLong(tableNativePtr, columnInfo.mTotalNumAnswersIndex, rowIndex, ((QuestionRealmProxyInterface) object).realmGet$mTotalNumAnswers(), false);

                Answer mAnswerObj = ((QuestionRealmProxyInterface) object).realmGet$mAnswer();
                if (mAnswerObj != null) {
                    Long cacheAnswer = cache.get(mAnswerObj);
                    if (cacheAnswer == null) {
                        cacheAnswer = AnswerRealmProxy.insertOrUpdate(realm, mAnswerObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.mAnswerIndex, rowIndex, cacheAnswer, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.mAnswerIndex, rowIndex);
                }
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed Question, following links until maxDepth. The cache
     * maps each managed object to its copy and the shallowest depth at which it was filled, so
     * shared objects become one copy. A null object or a depth above maxDepth gives null.
     */
    public static Question createDetachedCopy(Question realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        Question unmanagedObject;
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject == null) {
            unmanagedObject = new Question();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // A copy filled at the same or a shallower depth already holds at least as many links,
            // so it is reused. One filled deeper is refilled at this depth in place, so that
            // references to it see the fuller copy.
            if (currentDepth >= cachedObject.minDepth) {
                return (Question) cachedObject.object;
            }
            unmanagedObject = (Question) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        QuestionRealmProxyInterface unmanagedCopy = (QuestionRealmProxyInterface) unmanagedObject;
        QuestionRealmProxyInterface realmSource = (QuestionRealmProxyInterface) realmObject;
        // Scalars, including the primary key, are copied by value onto the unmanaged object.
        unmanagedCopy.realmSet$mId(realmSource.realmGet$mId());
        unmanagedCopy.realmSet$mBabyId(realmSource.realmGet$mBabyId());
        unmanagedCopy.realmSet$mCreateDate(realmSource.realmGet$mCreateDate());
        unmanagedCopy.realmSet$mUpdateDate(realmSource.realmGet$mUpdateDate());
        unmanagedCopy.realmSet$mText(realmSource.realmGet$mText());
        unmanagedCopy.realmSet$mSpreadsheetId(realmSource.realmGet$mSpreadsheetId());
        unmanagedCopy.realmSet$mValidFromDays(realmSource.realmGet$mValidFromDays());
        unmanagedCopy.realmSet$mValidToDays(realmSource.realmGet$mValidToDays());
        unmanagedCopy.realmSet$mPriority(realmSource.realmGet$mPriority());
        unmanagedCopy.realmSet$mDeleted(realmSource.realmGet$mDeleted());
        unmanagedCopy.realmSet$mAnswerType(realmSource.realmGet$mAnswerType());
        // At the depth limit the list is set to null rather than empty. For example, with maxDepth
        // 1 a top-level Question at depth 0 gets its Choices copied at depth 1, and those Choices
        // get no links of their own.
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$mChoices(null);
        } else {
            RealmList<Choice> managedmChoicesList = realmSource.realmGet$mChoices();
            RealmList<Choice> unmanagedmChoicesList = new RealmList<Choice>();
            unmanagedCopy.realmSet$mChoices(unmanagedmChoicesList);
            // List elements are copied one level deeper, in the managed list's order, through
            // ChoiceRealmProxy.createDetachedCopy with the shared cache.
            int nextDepth = currentDepth + 1;
            int size = managedmChoicesList.size();
            for (int i = 0; i < size; i++) {
                Choice item = ChoiceRealmProxy.createDetachedCopy(managedmChoicesList.get(i), nextDepth, maxDepth, cache);
                unmanagedmChoicesList.add(item);
            }
        }
        unmanagedCopy.realmSet$mTotalNumAnswers(realmSource.realmGet$mTotalNumAnswers());

        // Deep copy of mAnswer
        unmanagedCopy.realmSet$mAnswer(AnswerRealmProxy.createDetachedCopy(realmSource.realmGet$mAnswer(), currentDepth + 1, maxDepth, cache));

        // At currentDepth equal to maxDepth, the Answer call above receives maxDepth + 1 and
        // returns null, so both links are cut at the same depth.
        return unmanagedObject;
    }

    /**
     * Overwrites every non-key field of the managed realmObject with newObject's values and
     * returns realmObject. Nested Choice and Answer objects go through copyOrUpdate with update
     * true, so they also update rows that match their keys.
     */
    static Question update(Realm realm, Question realmObject, Question newObject, Map<RealmModel, RealmObjectProxy> cache) {
        QuestionRealmProxyInterface realmObjectTarget = (QuestionRealmProxyInterface) realmObject;
        QuestionRealmProxyInterface realmObjectSource = (QuestionRealmProxyInterface) newObject;
        realmObjectTarget.realmSet$mBabyId(realmObjectSource.realmGet$mBabyId());
        realmObjectTarget.realmSet$mCreateDate(realmObjectSource.realmGet$mCreateDate());
        realmObjectTarget.realmSet$mUpdateDate(realmObjectSource.realmGet$mUpdateDate());
        realmObjectTarget.realmSet$mText(realmObjectSource.realmGet$mText());
        realmObjectTarget.realmSet$mSpreadsheetId(realmObjectSource.realmGet$mSpreadsheetId());
        realmObjectTarget.realmSet$mValidFromDays(realmObjectSource.realmGet$mValidFromDays());
        realmObjectTarget.realmSet$mValidToDays(realmObjectSource.realmGet$mValidToDays());
        realmObjectTarget.realmSet$mPriority(realmObjectSource.realmGet$mPriority());
        realmObjectTarget.realmSet$mDeleted(realmObjectSource.realmGet$mDeleted());
        realmObjectTarget.realmSet$mAnswerType(realmObjectSource.realmGet$mAnswerType());
        RealmList<Choice> mChoicesList = realmObjectSource.realmGet$mChoices();
        RealmList<Choice> mChoicesRealmList = realmObjectTarget.realmGet$mChoices();
        // The target list is emptied first, so the result holds exactly the source's Choices; a
        // null source list leaves it empty.
        mChoicesRealmList.clear();
        if (mChoicesList != null) {
            for (int i = 0; i < mChoicesList.size(); i++) {
                Choice mChoicesItem = mChoicesList.get(i);
                Choice cacheChoice = (Choice) cache.get(mChoicesItem);
                if (cacheChoice != null) {
                    mChoicesRealmList.add(cacheChoice);
                } else {
                    // Objects already handled in this operation come from the cache; others are
                    // updated or copied with update forced to true.
                    mChoicesRealmList.add(ChoiceRealmProxy.copyOrUpdate(realm, mChoicesItem, true, cache));
                }
            }
        }
        realmObjectTarget.realmSet$mTotalNumAnswers(realmObjectSource.realmGet$mTotalNumAnswers());
        Answer mAnswerObj = realmObjectSource.realmGet$mAnswer();
        if (mAnswerObj == null) {
            // A null source Answer clears the stored link instead of leaving the old one.
            realmObjectTarget.realmSet$mAnswer(null);
        } else {
            Answer cacheAnswer = (Answer) cache.get(mAnswerObj);
            if (cacheAnswer != null) {
                realmObjectTarget.realmSet$mAnswer(cacheAnswer);
            } else {
                realmObjectTarget.realmSet$mAnswer(AnswerRealmProxy.copyOrUpdate(realm, mAnswerObj, true, cache));
            }
        }
        return realmObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Question = proxy[");
        stringBuilder.append("{mId:");
        stringBuilder.append(realmGet$mId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mBabyId:");
        stringBuilder.append(realmGet$mBabyId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mCreateDate:");
        stringBuilder.append(realmGet$mCreateDate() != null ? realmGet$mCreateDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mUpdateDate:");
        stringBuilder.append(realmGet$mUpdateDate() != null ? realmGet$mUpdateDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mText:");
        stringBuilder.append(realmGet$mText() != null ? realmGet$mText() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mSpreadsheetId:");
        stringBuilder.append(realmGet$mSpreadsheetId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mValidFromDays:");
        stringBuilder.append(realmGet$mValidFromDays());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mValidToDays:");
        stringBuilder.append(realmGet$mValidToDays());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mPriority:");
        stringBuilder.append(realmGet$mPriority());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mDeleted:");
        stringBuilder.append(realmGet$mDeleted());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mAnswerType:");
        stringBuilder.append(realmGet$mAnswerType() != null ? realmGet$mAnswerType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mChoices:");
        // Reports the list size only, for example RealmList<Choice>[3], without reading the
        // Choices themselves.
        stringBuilder.append("RealmList<Choice>[").append(realmGet$mChoices().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mTotalNumAnswers:");
        stringBuilder.append(realmGet$mTotalNumAnswers());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mAnswer:");
        stringBuilder.append(realmGet$mAnswer() != null ? "Answer" : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact runtime class must match, so a plain unmanaged Question is never equal to a
        // proxy.
        if (o == null || getClass() != o.getClass()) return false;

        QuestionRealmProxy aQuestion = (QuestionRealmProxy)o;

        String path1 = proxyState.getRealm$realm().getPath();
        String path2 = aQuestion.proxyState.getRealm$realm().getPath();
        if (path1 != null ? !path1.equals(path2) : path2 != null) return false;

        String tableName1 = proxyState.getRow$realm().getTable().getName();
        String tableName2 = aQuestion.proxyState.getRow$realm().getTable().getName();
        if (tableName1 != null ? !tableName1.equals(tableName2) : tableName2 != null) return false;

        // Compared last: with path and table equal, the row index alone decides equality.
        if (proxyState.getRow$realm().getIndex() != aQuestion.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
