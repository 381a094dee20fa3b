/*
 * Maps Feeding entities to rows of the SQLite table FEEDING through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes an entity into a prepared
 * statement, and readKey and both readEntity overloads turn a cursor row back into an entity.
 * Property ordinals, the CREATE TABLE column order, bind indices (ordinal plus one) and cursor
 * offsets (offset plus ordinal) all describe the same column order, so they must change together.
 * Deep loading builds one SELECT that LEFT JOINs BABY and MEMBER and reads their columns straight
 * after the FEEDING columns of the same row. That path and attachEntity use the session held from
 * the two-argument constructor.
 */
package com.lornerel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO for table "FEEDING".
 */
public class FeedingDao extends AbstractDao<Feeding, Long> {

    public static final String TABLENAME = "FEEDING";

    /**
     * Properties of entity Feeding.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position used by createTable, bindValues and
         * readEntity. Id is the only property flagged as primary key, and it maps to the "_id"
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RhbId = new Property(1, Long.class, "rhbId", false, "RHB_ID");
        public final static Property UniqueKey = new Property(2, String.class, "uniqueKey", false, "UNIQUE_KEY");
        public final static Property FeedingMethod = new Property(3, String.class, "feedingMethod", false, "FEEDING_METHOD");
        public final static Property Amount = new Property(4, Double.class, "amount", false, "AMOUNT");
        public final static Property FeedingSource = new Property(5, String.class, "feedingSource", false, "FEEDING_SOURCE");
        public final static Property Details = new Property(6, String.class, "details", false, "DETAILS");
        public final static Property RawAmount = new Property(7, Double.class, "rawAmount", false, "RAW_AMOUNT");
        public final static Property DurationLeft = new Property(8, Long.class, "durationLeft", false, "DURATION_LEFT");
        public final static Property FeedingType = new Property(9, String.class, "feedingType", false, "FEEDING_TYPE");
        public final static Property DurationRight = new Property(10, Long.class, "durationRight", false, "DURATION_RIGHT");
        public final static Property LockStatus1 = new Property(11, String.class, "lockStatus1", false, "LOCK_STATUS1");
        public final static Property LockStatus2 = new Property(12, String.class, "lockStatus2", false, "LOCK_STATUS2");
        public final static Property ScpFeedingKey = new Property(13, String.class, "scpFeedingKey", false, "SCP_FEEDING_KEY");
        public final static Property DurationInSeconds = new Property(14, Long.class, "durationInSeconds", false, "DURATION_IN_SECONDS");
        public final static Property EndTime = new Property(15, java.util.Date.class, "endTime", false, "END_TIME");
        /**
         * Deleted, EndWeight, StartWeight and ManualEntry use primitive types because their
         * columns are NOT NULL, while the boxed types elsewhere allow SQL NULL.
         */
        public final static Property Deleted = new Property(16, boolean.class, "deleted", false, "DELETED");
        public final static Property StartTime = new Property(17, java.util.Date.class, "startTime", false, "START_TIME");
        public final static Property EndWeight = new Property(18, double.class, "endWeight", false, "END_WEIGHT");
        public final static Property StartWeight = new Property(19, double.class, "startWeight", false, "START_WEIGHT");
        public final static Property ManualEntry = new Property(20, boolean.class, "manualEntry", false, "MANUAL_ENTRY");
        public final static Property FeedingCategory = new Property(21, String.class, "feedingCategory", false, "FEEDING_CATEGORY");
        public final static Property CreateDate = new Property(22, java.util.Date.class, "createDate", false, "CREATE_DATE");
        public final static Property UpdateDate = new Property(23, java.util.Date.class, "updateDate", false, "UPDATE_DATE");
        public final static Property BabyId = new Property(24, Long.class, "babyId", false, "BABY_ID");
        public final static Property MemberId = new Property(25, Long.class, "memberId", false, "MEMBER_ID");
    }

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then passes null to
     * the entity, and the deep-loading methods, which call daoSession.getBabyDao() and
     * getMemberDao(), need the two-argument constructor.
     */
    private DaoSession daoSession;


    public FeedingDao(DaoConfig config) {
        super(config);
    }

    public FeedingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the table and on all three index statements, so with ifNotExists
        // true the whole method can run again on an existing schema without failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns follow Property ordinals. Dates are stored as INTEGER epoch milliseconds and
        // booleans as INTEGER 0 or 1. Columns 15 to 21 are NOT NULL to match the values bindValues
        // binds without a null check.
        db.execSQL("CREATE TABLE " + constraint + "\"FEEDING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RHB_ID\" INTEGER," + // 1: rhbId
                "\"UNIQUE_KEY\" TEXT," + // 2: uniqueKey
                "\"FEEDING_METHOD\" TEXT," + // 3: feedingMethod
                "\"AMOUNT\" REAL," + // 4: amount
                "\"FEEDING_SOURCE\" TEXT," + // 5: feedingSource
                "\"DETAILS\" TEXT," + // 6: details
                "\"RAW_AMOUNT\" REAL," + // 7: rawAmount
                "\"DURATION_LEFT\" INTEGER," + // 8: durationLeft
                "\"FEEDING_TYPE\" TEXT," + // 9: feedingType
                "\"DURATION_RIGHT\" INTEGER," + // 10: durationRight
                "\"LOCK_STATUS1\" TEXT," + // 11: lockStatus1
                "\"LOCK_STATUS2\" TEXT," + // 12: lockStatus2
                "\"SCP_FEEDING_KEY\" TEXT," + // 13: scpFeedingKey
                "\"DURATION_IN_SECONDS\" INTEGER," + // 14: durationInSeconds
                "\"END_TIME\" INTEGER NOT NULL ," + // 15: endTime
                "\"DELETED\" INTEGER NOT NULL ," + // 16: deleted
                "\"START_TIME\" INTEGER NOT NULL ," + // 17: startTime
                "\"END_WEIGHT\" REAL NOT NULL ," + // 18: endWeight
                "\"START_WEIGHT\" REAL NOT NULL ," + // 19: startWeight
                "\"MANUAL_ENTRY\" INTEGER NOT NULL ," + // 20: manualEntry
                "\"FEEDING_CATEGORY\" TEXT NOT NULL ," + // 21: feedingCategory
                "\"CREATE_DATE\" INTEGER," + // 22: createDate
                "\"UPDATE_DATE\" INTEGER," + // 23: updateDate
                "\"BABY_ID\" INTEGER," + // 24: babyId
                "\"MEMBER_ID\" INTEGER);"); // 25: memberId
        // BABY_ID and MEMBER_ID are also the join columns in getSelectDeep.
        db.execSQL("CREATE INDEX " + constraint + "IDX_FEEDING_RHB_ID ON FEEDING" +
                " (\"RHB_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_FEEDING_BABY_ID ON FEEDING" +
                " (\"BABY_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_FEEDING_MEMBER_ID ON FEEDING" +
                " (\"MEMBER_ID\");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FEEDING\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Feeding entity) {
        // Nullable fields below are simply not bound when null, so clearing first makes each
        // skipped parameter SQL NULL instead of a value left over from an earlier use of the
        // statement.
        stmt.clearBindings();

        // SQLite parameters are 1-based, so each bind index is the Property ordinal plus one: id
        // (0) goes to 1 and memberId (25) to 26. A null id leaves _id NULL, so the AUTOINCREMENT
        // key assigns a value on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long rhbId = entity.getRhbId();
        if (rhbId != null) {
            stmt.bindLong(2, rhbId);
        }

        String uniqueKey = entity.getUniqueKey();
        if (uniqueKey != null) {
            stmt.bindString(3, uniqueKey);
        }

        String feedingMethod = entity.getFeedingMethod();
        if (feedingMethod != null) {
            stmt.bindString(4, feedingMethod);
        }

        Double amount = entity.getAmount();
        if (amount != null) {
            stmt.bindDouble(5, amount);
        }

        String feedingSource = entity.getFeedingSource();
        if (feedingSource != null) {
            stmt.bindString(6, feedingSource);
        }

        String details = entity.getDetails();
        if (details != null) {
            stmt.bindString(7, details);
        }

        Double rawAmount = entity.getRawAmount();
        if (rawAmount != null) {
            stmt.bindDouble(8, rawAmount);
        }

        Long durationLeft = entity.getDurationLeft();
        if (durationLeft != null) {
            stmt.bindLong(9, durationLeft);
        }

        String feedingType = entity.getFeedingType();
        if (feedingType != null) {
            stmt.bindString(10, feedingType);
        }

        Long durationRight = entity.getDurationRight();
        if (durationRight != null) {
            stmt.bindLong(11, durationRight);
        }

        String lockStatus1 = entity.getLockStatus1();
        if (lockStatus1 != null) {
            stmt.bindString(12, lockStatus1);
        }

        String lockStatus2 = entity.getLockStatus2();
        if (lockStatus2 != null) {
            stmt.bindString(13, lockStatus2);
        }

        String scpFeedingKey = entity.getScpFeedingKey();
        if (scpFeedingKey != null) {
            stmt.bindString(14, scpFeedingKey);
        }

        Long durationInSeconds = entity.getDurationInSeconds();
        if (durationInSeconds != null) {
            stmt.bindLong(15, durationInSeconds);
        }
        // Positions 16 to 22 are bound without a null check to match the NOT NULL columns. A null
        // endTime or startTime throws NullPointerException here, and so does unboxing a null
        // deleted or manualEntry if the entity's getters return boxed Booleans. A Date is stored
        // as getTime(), so a time 1500 ms after the epoch binds 1500.
        stmt.bindLong(16, entity.getEndTime().getTime());
        // Booleans become 1 or 0, which readEntity turns back with getShort(...) != 0.
        stmt.bindLong(17, entity.getDeleted()? 1L: 0L);
        stmt.bindLong(18, entity.getStartTime().getTime());
        stmt.bindDouble(19, entity.getEndWeight());
        stmt.bindDouble(20, entity.getStartWeight());
        stmt.bindLong(21, entity.getManualEntry() ? 1L: 0L);
        // feedingCategory has no null check, so it must be set before insert or update. Android's
        // bindString rejects null.
        stmt.bindString(22, entity.getFeedingCategory());

        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(23, createDate.getTime());
        }

        java.util.Date updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindLong(24, updateDate.getTime());
        }

        Long babyId = entity.getBabyId();
        if (babyId != null) {
            stmt.bindLong(25, babyId);
        }

        Long memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindLong(26, memberId);
        }
    }

    @Override
    protected void attachEntity(Feeding entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the start of the row, offset + 0, and returns null for SQL NULL rather
        // than the 0 that getLong gives for a null column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Feeding readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. Nullable columns are checked with isNull first, because
        // getLong and getDouble return 0 for NULL. Columns 15 to 21 are read directly, so a stored
        // deleted value of 1 gives getShort 1 and so true, and a stored END_TIME of 1500 gives new
        // Date(1500).
        Feeding entity = new Feeding( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // rhbId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uniqueKey
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // feedingMethod
                cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // amount
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // feedingSource
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // details
                cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // rawAmount
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // durationLeft
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // feedingType
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // durationRight
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // lockStatus1
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // lockStatus2
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // scpFeedingKey
                cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // durationInSeconds
                new java.util.Date(cursor.getLong(offset + 15)), // endTime
                cursor.getShort(offset + 16) != 0, // deleted
                new java.util.Date(cursor.getLong(offset + 17)), // startTime
                cursor.getDouble(offset + 18), // endWeight
                cursor.getDouble(offset + 19), // startWeight
                cursor.getShort(offset + 20) != 0, // manualEntry
                cursor.getString(offset + 21), // feedingCategory
                cursor.isNull(offset + 22) ? null : new java.util.Date(cursor.getLong(offset + 22)), // createDate
                cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)), // updateDate
                cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24), // babyId
                cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25) // memberId
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Feeding entity, int offset) {
        // Refreshes an existing instance in place using the same column mapping as the
        // constructor-based overload, so both must be changed together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRhbId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUniqueKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFeedingMethod(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAmount(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setFeedingSource(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDetails(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRawAmount(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setDurationLeft(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setFeedingType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDurationRight(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setLockStatus1(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLockStatus2(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setScpFeedingKey(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDurationInSeconds(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setEndTime(new java.util.Date(cursor.getLong(offset + 15)));
        entity.setDeleted(cursor.getShort(offset + 16) != 0);
        entity.setStartTime(new java.util.Date(cursor.getLong(offset + 17)));
        entity.setEndWeight(cursor.getDouble(offset + 18));
        entity.setStartWeight(cursor.getDouble(offset + 19));
        entity.setManualEntry(cursor.getShort(offset + 20) != 0);
        entity.setFeedingCategory(cursor.getString(offset + 21));
        entity.setCreateDate(cursor.isNull(offset + 22) ? null : new java.util.Date(cursor.getLong(offset + 22)));
        entity.setUpdateDate(cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)));
        entity.setBabyId(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setMemberId(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
     }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Feeding entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so SQLite's row id is the key value, and it is written
        // back to the entity.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Feeding entity) {
        // Returns null both for a null entity and for an entity whose id has not been assigned
        // yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run updates for this entity type.
        return true;
    }

    /**
     * Builds the joined SELECT once and caches it in selectDeep. The column order is FEEDING (T),
     * then BABY (T0), then MEMBER (T1), and loadCurrentDeep relies on this order for its offsets.
     * LEFT JOIN keeps feedings whose BABY_ID or MEMBER_ID is null or unmatched, with the joined
     * columns NULL. The trailing space lets callers append "WHERE ..." directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getBabyDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getMemberDao().getAllColumns());
            builder.append(" FROM FEEDING T");
            builder.append(" LEFT JOIN BABY T0 ON T.\"BABY_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN MEMBER T1 ON T.\"MEMBER_ID\"=T1.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    /**
     * The cursor must be positioned on a row from getSelectDeep. Offsets advance by each table's
     * column count. FEEDING has 26 columns, so Baby columns start at index 26, and Member columns
     * start at 26 plus the Baby column count.
     */
    protected Feeding loadCurrentDeep(Cursor cursor, boolean lock) {
        Feeding entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Baby baby = loadCurrentOther(daoSession.getBabyDao(), cursor, offset);
        entity.setBaby(baby);
        offset += daoSession.getBabyDao().getAllColumns().length;

        Member member = loadCurrentOther(daoSession.getMemberDao(), cursor, offset);
        entity.setMember(member);

        return entity;    
    }

    /**
     * Returns null for a null key without querying. The key is passed as a string selection
     * argument for the primary-key equality that SqlUtils appends after "WHERE ".
     */
    public Feeding loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, and a second row gives IllegalStateException. Only a single row
            // is loaded, with lock true so the identity scope is locked for that one entity.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Feeding objects. */
    public List<Feeding> loadAllDeepFromCursor(Cursor cursor) {
        // The caller keeps ownership of the cursor, which is not closed here. An empty cursor
        // gives an empty list and never touches the identity scope. Otherwise the scope is locked
        // once for the whole loop and room is reserved for count entities, which is why
        // loadCurrentDeep is called with lock false. The unlock in finally runs even if a row
        // fails to load.
        int count = cursor.getCount();
        List<Feeding> list = new ArrayList<Feeding>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Same as loadAllDeepFromCursor, but it also takes ownership of the cursor and closes it even
     * when loading throws.
     */
    protected List<Feeding> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Feeding> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the trailing space of the deep SELECT, so it must be a
        // valid continuation such as "WHERE T.\"BABY_ID\"=?". Table aliases are T, T0 and T1, and
        // selectionArg fills the ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

    /**
     * Lazily built by getSelectDeep, and null until the first deep query.
     */
    private String selectDeep;

}
