/*
 * Holds one diaper record for a baby, logged by a member, as a row entity with a timestamp, a type
 * string, free-text details, a deleted flag and create and update dates. Once a DaoSession is
 * attached through __setDaoSession, the entity can lazily load its baby and member through that
 * session's DAOs, and it can delete, update or refresh itself through its own DAO. Without a
 * session, those calls throw DaoException. A Builder gives another way to assemble or copy the
 * column values, and DiaperCsvBean presents the record as one CSV export row.
 */
package com.lornerel.dao;

import android.text.TextUtils;

import com.lornerel.model.CsvBean;
import com.lornerel.model.DiaperType;
import com.lornerel.model.EntryType;
import com.lornerel.util.DateUtil;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table DIAPER.
 */
public class Diaper {

    /**
     * Column values. id is the primary key and the only field used by equals and hashCode. babyId
     * and memberId are foreign keys backing the lazily loaded relations below.
     */
    private Long id;
    private Long rhbId;
    private String details;
    private boolean deleted;
    private java.util.Date diaperDate;
    /**
     * Stored as the name of a DiaperType constant rather than as the enum itself; getType converts
     * it back.
     */
    private String diaperType;
    private java.util.Date createDate;
    private java.util.Date updateDate;
    private Long babyId;
    private Long memberId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DiaperDao myDao;

    /**
     * Cached related baby plus the babyId it was loaded for. getBaby reloads whenever babyId no
     * longer equals this key, so setBabyId invalidates the cache without clearing it.
     */
    private Baby baby;
    private Long baby__resolvedKey;

    /**
     * The same lazy cache for the member, keyed on memberId.
     */
    private Member member;
    private Long member__resolvedKey;


    public Diaper() {
    }

    public Diaper(Long id) {
        this.id = id;
    }

    /**
     * Full constructor in column order. It leaves the session and the relation caches unset, so
     * relations cannot load until a session is attached.
     */
    public Diaper(Long id, Long rhbId, String details, boolean deleted, java.util.Date diaperDate, String diaperType, java.util.Date createDate, java.util.Date updateDate, Long babyId, Long memberId) {
        this.id = id;
        this.rhbId = rhbId;
        this.details = details;
        this.deleted = deleted;
        this.diaperDate = diaperDate;
        this.diaperType = diaperType;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.babyId = babyId;
        this.memberId = memberId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Caches this entity's own DAO alongside the session. Passing null detaches both, after
        // which delete, update and refresh throw DaoException, as does relation loading unless a
        // relation is already cached for the current key.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDiaperDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRhbId() {
        return rhbId;
    }

    public void setRhbId(Long rhbId) {
        this.rhbId = rhbId;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public java.util.Date getDiaperDate() {
        return diaperDate;
    }

    public void setDiaperDate(java.util.Date diaperDate) {
        this.diaperDate = diaperDate;
    }

    public String getDiaperType() {
        return diaperType;
    }

    public void setDiaperType(String diaperType) {
        this.diaperType = diaperType;
    }

    public java.util.Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(java.util.Date createDate) {
        this.createDate = createDate;
    }

    public java.util.Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(java.util.Date updateDate) {
        this.updateDate = updateDate;
    }

    public Long getBabyId() {
        return babyId;
    }

    public void setBabyId(Long babyId) {
        this.babyId = babyId;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    /** To-one relationship, resolved on first access. */
    public Baby getBaby() {
        // Reads babyId once, so the check, the load and the stored key all use the same value.
        // Example: the first call with babyId 5 loads baby 5 and records key 5; after setBabyId(7)
        // the key no longer matches, so the next call loads baby 7. With babyId null the key stays
        // null, so every call repeats the lookup.
        Long __key = this.babyId;
        if (baby__resolvedKey == null || !baby__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Baby babyNew = daoSession.getBabyDao().load(__key);
            // The load runs outside the lock; only the baby and its key are written under this
            // object's monitor, the same one setBaby uses, so the two fields are updated together.
            synchronized (this) {
                baby = babyNew;
            	baby__resolvedKey = __key;
            }
        }
        return baby;
    }

    public void setBaby(Baby baby) {
        synchronized (this) {
            // Sets the object, its id and the resolved key together, so a following getBaby
            // returns this instance without a query. Passing null clears the foreign key as well.
            this.baby = baby;
            babyId = baby == null ? null : baby.getId();
            baby__resolvedKey = babyId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Member getMember() {
        Long __key = this.memberId;
        if (member__resolvedKey == null || !member__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Member memberNew = daoSession.getMemberDao().load(__key);
            synchronized (this) {
                member = memberNew;
            	member__resolvedKey = __key;
            }
        }
        return member;
    }

    public void setMember(Member member) {
        synchronized (this) {
            this.member = member;
            memberId = member == null ? null : member.getId();
            member__resolvedKey = memberId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Requires an attached session. The row is removed through the DAO; this is separate from
        // the deleted flag, which it does not set.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    /**
     * Returns null for a null or empty type string. Any other value must exactly match a
     * DiaperType constant name, because valueOf throws IllegalArgumentException otherwise.
     */
    public DiaperType getType(){
        if(TextUtils.isEmpty(diaperType)){
            return null;
        }
        return DiaperType.valueOf(diaperType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Diaper)) return false;

        Diaper diaper = (Diaper) o;

        // Identity is the id alone: two unsaved diapers with null ids compare equal, and so do any
        // two objects with the same id, whatever their other fields hold.
        if (id == null ? diaper.id != null : !id.equals(diaper.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Folds the 64-bit id into an int the same way Long.hashCode does. Example: id 5 gives 31
        // * 17 + 5 = 532, and a null id gives 527.
        result = 31 * result + (id == null ? 0 : (int) (id ^ (id >>> 32)));
        return result;
    }

    /**
     * @return a new {@link Builder} instance
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * @param bean pre-populate a builder with values from this bean
     * @return a new {@link Builder} instance
     */
    public static Builder newBuilder(Diaper bean) {
        // Copies only the ten column values. The session, the DAO and the cached relations are not
        // carried over, so a copy built from this builder starts detached.
        Builder builder = new Builder();

        builder.id = bean.id;
        builder.rhbId = bean.rhbId;
        builder.details = bean.details;
        builder.deleted = bean.deleted;
        builder.diaperDate = bean.diaperDate;
        builder.diaperType = bean.diaperType;
        builder.createDate = bean.createDate;
        builder.updateDate = bean.updateDate;
        builder.babyId = bean.babyId;
        builder.memberId = bean.memberId;

        return builder;
    }

    /**
     * Creates a Diaper from the values held by the builder.
     */
    private Diaper(Builder builder) {
        setId(builder.id);
        setRhbId(builder.rhbId);
        setDetails(builder.details);
        setDeleted(builder.deleted);
        setDiaperDate(builder.diaperDate);
        setDiaperType(builder.diaperType);
        setCreateDate(builder.createDate);
        setUpdateDate(builder.updateDate);
        setBabyId(builder.babyId);
        setMemberId(builder.memberId);
    }

    /**
     * A builder for building the Diaper object.
     */
    public static final class Builder {
        private Long id;
        private Long rhbId;
        private String details;
        private boolean deleted;
        private java.util.Date diaperDate;
        private String diaperType;
        private java.util.Date createDate;
        private java.util.Date updateDate;
        private Long babyId;
        private Long memberId;

        private Builder() {
        }

        public Builder id(Long value) {
            this.id = value;
            return this;
        }

        public Builder rhbId(Long value) {
            this.rhbId = value;
            return this;
        }

        public Builder details(String value) {
            this.details = value;
            return this;
        }

        public Builder deleted(boolean value) {
            this.deleted = value;
            return this;
        }

        public Builder diaperDate(java.util.Date value) {
            this.diaperDate = value;
            return this;
        }

        public Builder diaperType(String value) {
            this.diaperType = value;
            return this;
        }

        public Builder createDate(java.util.Date value) {
            this.createDate = value;
            return this;
        }

        public Builder updateDate(java.util.Date value) {
            this.updateDate = value;
            return this;
        }

        public Builder babyId(Long value) {
            this.babyId = value;
            return this;
        }

        public Builder memberId(Long value) {
            this.memberId = value;
            return this;
        }

        /**
         * Build the object.
         * 
         * @return the built object
         */
        public Diaper build() {
            // Each call creates a new Diaper from the builder's current values, so one builder can
            // produce several independent instances.
            return new Diaper(this);
        }
    }

    public DiaperCsvBean getCsvBean(){
        return new DiaperCsvBean(this);
    }

    /**
     * Adapts one Diaper to the CsvBean row format. It reads the wrapped entity at call time rather
     * than copying values up front.
     */
    public static final class DiaperCsvBean implements CsvBean {

        private Diaper mDiaper;

        public DiaperCsvBean(Diaper diaper) {
            mDiaper = diaper;
        }

        @Override
        public String getBabyName() {
            // Goes through getBaby, so the wrapped diaper must be attached to a session unless its
            // baby is already resolved for the current babyId.
            return mDiaper.getBaby().getName();
        }

        @Override
        public String getStartTime() {
            return DateUtil.csvDateTimeFormat(mDiaper.getDiaperDate());
        }

        @Override
        public String getActivity() {
            return EntryType.DIAPER.name();
        }

        @Override
        public String getInfo() {
            // Exports the raw stored type string rather than a DiaperType lookup, so an empty or
            // unmatched value passes through unchanged.
            return mDiaper.diaperType;
        }

        @Override
        public String getNotes() {
            return mDiaper.getDetails();
        }

        @Override
        public String getAmount() {
            // Amount, duration, end time and percentile are all null for a diaper, since the
            // entity has no columns for them.
            return null;
        }

        @Override
        public String getDuration() {
            return null;
        }

        @Override
        public String getEndTime() {
            return null;
        }

        @Override
        public String getPercentile() {
            return null;
        }

    }
}
