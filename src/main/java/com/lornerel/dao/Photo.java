/*
 * Photo is a greenDAO entity for a photo record: local and remote ids, storage keys, upload and
 * download URLs for the cut and original images, a status string, three dates, and foreign keys to
 * a Baby and a Member. After __setDaoSession attaches it to a session, getBaby and getTaker load
 * the related rows lazily and cache them, and delete, update and refresh go through the PhotoDao.
 * A detached instance throws DaoException from these calls. The class also crosses process
 * boundaries as a Parcelable and can be built or copied through a Builder. Equality depends only
 * on id and rhbId.
 */
package com.lornerel.dao;

import android.os.Parcel;
import android.os.Parcelable;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;

public class Photo implements Parcelable
{
    /**
     * These are the values meant for status, but setStatus and the Builder accept any string, so
     * nothing here limits status to this set.
     */
    public static final String PENDING_CONFIRMATION = "PendingConfirmation";
    public static final String CONFIRMED            = "Confirmed";
    public static final String PENDING_UPLOAD       = "PendingUpload";
    public static final String CACHED               = "Cached";
    public static final String GRANTED              = "Granted";

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Status {}

    /**
     * id is the local primary key that the DAO uses for load, update and delete; together with
     * rhbId it makes up the identity for equals and hashCode.
     */
    private Long id;

    private Long   rhbId;
    private String cutKey;
    private String originalKey;
    private String cutUploadUrl;
    private String status;
    private String cutDownloadUrl;
    private String originalUploadUrl;
    private String originalDownloadUrl;

    private Date photoDate;
    private Date createDate;
    private Date updateDate;

    private Long takerId;
    private Long babyId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PhotoDao myDao;

    /**
     * baby caches the last loaded Baby; baby__resolvedKey records which babyId that cache belongs
     * to, so getBaby hits the DAO only when babyId no longer matches it.
     */
    private Baby baby;

    private Long baby__resolvedKey;

    /**
     * taker and taker__resolvedKey hold the same kind of cache pair for the Member relation, keyed
     * by takerId.
     */
    private Member taker;

    private Long taker__resolvedKey;

    public Photo()
    {
    }

    public Photo(Long id)
    {
        this.id = id;
    }

    /**
     * Arguments are positional, and the list ends with babyId followed by takerId, which is the
     * reverse of the field declaration order; swapping them would silently link the wrong rows.
     */
    public Photo(Long id, Long rhbId, String cutKey, String originalKey, String cutUploadUrl,
            String status, String cutDownloadUrl, String originalUploadUrl, String originalDownloadUrl,
            Date photoDate, Date createDate, Date updateDate, Long babyId, Long takerId)
    {
        this.id = id;
        this.rhbId = rhbId;
        this.cutKey = cutKey;
        this.originalKey = originalKey;
        this.cutUploadUrl = cutUploadUrl;
        this.status = status;
        this.cutDownloadUrl = cutDownloadUrl;
        this.originalUploadUrl = originalUploadUrl;
        this.originalDownloadUrl = originalDownloadUrl;
        this.photoDate = photoDate;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.babyId = babyId;
        this.takerId = takerId;
    }

    /**
     * Passing null detaches the entity: myDao becomes null, so delete, update and refresh throw,
     * and the relation getters throw whenever they need a load.
     */
    public void __setDaoSession(DaoSession daoSession)
    {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPhotoDao() : null;
    }

    public Long getId()
    {
        return this.id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public Long getRhbId()
    {
        return this.rhbId;
    }

    public void setRhbId(Long rhbId)
    {
        this.rhbId = rhbId;
    }

    public String getCutKey()
    {
        return this.cutKey;
    }

    public void setCutKey(String cutKey)
    {
        this.cutKey = cutKey;
    }

    public String getOriginalKey()
    {
        return this.originalKey;
    }

    public void setOriginalKey(String originalKey)
    {
        this.originalKey = originalKey;
    }

    public String getCutUploadUrl()
    {
        return this.cutUploadUrl;
    }

    public void setCutUploadUrl(String cutUploadUrl)
    {
        this.cutUploadUrl = cutUploadUrl;
    }

    public String getStatus()
    {
        return this.status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getCutDownloadUrl()
    {
        return this.cutDownloadUrl;
    }

    public void setCutDownloadUrl(String cutDownloadUrl)
    {
        this.cutDownloadUrl = cutDownloadUrl;
    }

    public String getOriginalUploadUrl()
    {
        return this.originalUploadUrl;
    }

    public void setOriginalUploadUrl(String originalUploadUrl)
    {
        this.originalUploadUrl = originalUploadUrl;
    }

    public String getOriginalDownloadUrl()
    {
        return this.originalDownloadUrl;
    }

    public void setOriginalDownloadUrl(String originalDownloadUrl)
    {
        this.originalDownloadUrl = originalDownloadUrl;
    }

    public Date getPhotoDate()
    {
        return this.photoDate;
    }

    public void setPhotoDate(Date photoDate)
    {
        this.photoDate = photoDate;
    }

    public Date getCreateDate()
    {
        return this.createDate;
    }

    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }

    public Date getUpdateDate()
    {
        return this.updateDate;
    }

    public void setUpdateDate(Date updateDate)
    {
        this.updateDate = updateDate;
    }

    public Long getBabyId()
    {
        return this.babyId;
    }

    public void setBabyId(Long babyId)
    {
        this.babyId = babyId;
    }

    public Long getTakerId()
    {
        return this.takerId;
    }

    public void setTakerId(Long takerId)
    {
        this.takerId = takerId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Baby getBaby()
    {
        Long __key = this.babyId;
        // A reload happens on first access, when the resolved key is still null, or after
        // setBabyId changed the key. When babyId itself is null the resolved key stays null, so
        // every call goes back to the DAO.
        if (baby__resolvedKey == null || !baby__resolvedKey.equals(__key))
        {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null)
            {
                throw new DaoException("Entity is detached from DAO context");
            }
            BabyDao targetDao = daoSession.getBabyDao();
            // The load runs outside the lock, and only the pair of assignments is synchronized, so
            // other threads never see a cached Baby that belongs to a different key.
            Baby babyNew = targetDao.load(__key);
            synchronized (this)
            {
                baby = babyNew;
                baby__resolvedKey = __key;
            }
        }
        return baby;
    }

    public void setBaby(Baby baby)
    {
        synchronized (this)
        {
            this.baby = baby;
            // The id is taken from the object and marked as resolved, so the next getBaby returns
            // this same object without a load. A baby whose id is still null leaves the key null,
            // so the next getBaby reloads from the DAO instead.
            babyId = baby == null ? null : baby.getId();
            baby__resolvedKey = babyId;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Member getTaker()
    {
        Long __key = this.takerId;
        // This uses the same rule as getBaby: the Member is reloaded only when takerId differs
        // from the key it was last resolved for.
        if (taker__resolvedKey == null || !taker__resolvedKey.equals(__key))
        {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null)
            {
                throw new DaoException("Entity is detached from DAO context");
            }
            MemberDao targetDao = daoSession.getMemberDao();
            Member takerNew = targetDao.load(__key);
            synchronized (this)
            {
                taker = takerNew;
                taker__resolvedKey = __key;
            }
        }
        return taker;
    }

    public void setTaker(Member taker)
    {
        synchronized (this)
        {
            this.taker = taker;
            // The id is derived from the given Member and marked resolved, which keeps takerId and
            // the cached taker in step.
            takerId = taker == null ? null : taker.getId();
            taker__resolvedKey = takerId;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete()
    {
        if (myDao == null)
        {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update()
    {
        if (myDao == null)
        {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh()
    {
        if (myDao == null)
        {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
    public static Photo getLastPhoto(Baby pBaby, Date pDate)
    {
        // Queries go through the global HBDataBase session rather than this entity's daoSession,
        // so the method also works as a static call with no attached Photo. A null baby or no
        // matching rows both give null.
        if (pBaby == null)
        {
            return null;
        }

        QueryBuilder<Photo> qb = HBDataBase.getInstance()
                                           .getSession()
                                           .getPhotoDao()
                                           .queryBuilder();
        if (pDate != null)
        {
            // BETWEEN includes both ends. For example, if a baby has photos taken on days 3, 10
            // and 20 after birth and pDate is day 15, only the first two rows qualify, and the
            // day-10 photo is returned.
            qb.where(PhotoDao.Properties.BabyId.eq(pBaby.getId()), PhotoDao.Properties.PhotoDate.between(pBaby.getBirthDate(), pDate));
        }
        else
        {
            qb.where(PhotoDao.Properties.BabyId.eq(pBaby.getId()));
        }
        // A descending sort on photoDate with a limit of 1 fetches only the single newest row.
        List<Photo> lPhotos = qb.orderDesc(PhotoDao.Properties.PhotoDate).limit(1).list();
        if (!lPhotos.isEmpty())
        {
            return lPhotos.get(0);
        }

        return null;
    }

    /**
     * A null date drops the range condition, so this returns the newest photo of the baby at any
     * date.
     */
    public static Photo getLastPhoto(Baby pBaby)
    {
        return getLastPhoto(pBaby, null);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Fields are written in a fixed order that Photo(Parcel) must read back exactly. Longs go
        // through writeValue so that nulls survive. Dates travel as epoch milliseconds, with -1
        // standing for null. The session and cached relations are not written, so an unparceled
        // Photo stays detached until __setDaoSession is called.
        dest.writeValue(this.id);
        dest.writeValue(this.rhbId);
        dest.writeString(this.cutKey);
        dest.writeString(this.originalKey);
        dest.writeString(this.cutUploadUrl);
        dest.writeString(this.status);
        dest.writeString(this.cutDownloadUrl);
        dest.writeString(this.originalUploadUrl);
        dest.writeString(this.originalDownloadUrl);
        dest.writeLong(this.photoDate != null ? this.photoDate.getTime() : -1);
        dest.writeLong(this.createDate != null ? this.createDate.getTime() : -1);
        dest.writeLong(this.updateDate != null ? this.updateDate.getTime() : -1);
        dest.writeValue(this.babyId);
        dest.writeValue(this.takerId);
    }

    protected Photo(Parcel in)
    {
        // The reads mirror writeToParcel one for one; reordering either side shifts every later
        // field.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.rhbId = (Long) in.readValue(Long.class.getClassLoader());
        this.cutKey = in.readString();
        this.originalKey = in.readString();
        this.cutUploadUrl = in.readString();
        this.status = in.readString();
        this.cutDownloadUrl = in.readString();
        this.originalUploadUrl = in.readString();
        this.originalDownloadUrl = in.readString();
        long tmpPhotoDate = in.readLong();
        // A -1 written for a null date is turned back into null here.
        this.photoDate = tmpPhotoDate == -1 ? null : new Date(tmpPhotoDate);
        long tmpCreateDate = in.readLong();
        this.createDate = tmpCreateDate == -1 ? null : new Date(tmpCreateDate);
        long tmpUpdateDate = in.readLong();
        this.updateDate = tmpUpdateDate == -1 ? null : new Date(tmpUpdateDate);
        this.babyId = (Long) in.readValue(Long.class.getClassLoader());
        this.takerId = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Android's Parcelable contract requires this CREATOR field to rebuild photos and arrays of
     * photos from a Parcel.
     */
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>()
    {
        @Override
        public Photo createFromParcel(Parcel source)
        {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size)
        {
            return new Photo[size];
        }
    };

    private Photo(Builder builder)
    {
        // Each value is copied through the setters. The new Photo has no session, so it is
        // detached until __setDaoSession is called.
        setId(builder.id);
        setRhbId(builder.rhbId);
        setCutKey(builder.cutKey);
        setOriginalKey(builder.originalKey);
        setCutUploadUrl(builder.cutUploadUrl);
        setStatus(builder.status);
        setCutDownloadUrl(builder.cutDownloadUrl);
        setOriginalUploadUrl(builder.originalUploadUrl);
        setOriginalDownloadUrl(builder.originalDownloadUrl);
        setPhotoDate(builder.photoDate);
        setCreateDate(builder.createDate);
        setUpdateDate(builder.updateDate);
        setBabyId(builder.babyId);
        setTakerId(builder.takerId);
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    /**
     * Fields are copied by reference, so both photos share the same Date objects, and mutating one
     * date changes the other. A null pCopy throws NullPointerException. The session and cached
     * relations are not copied.
     */
    public static Builder newBuilder(final Photo pCopy)
    {
        Builder builder = new Builder();
        builder.id = pCopy.id;
        builder.rhbId = pCopy.rhbId;
        builder.cutKey = pCopy.cutKey;
        builder.originalKey = pCopy.originalKey;
        builder.cutUploadUrl = pCopy.cutUploadUrl;
        builder.status = pCopy.status;
        builder.cutDownloadUrl = pCopy.cutDownloadUrl;
        builder.originalUploadUrl = pCopy.originalUploadUrl;
        builder.originalDownloadUrl = pCopy.originalDownloadUrl;
        builder.photoDate = pCopy.photoDate;
        builder.createDate = pCopy.createDate;
        builder.updateDate = pCopy.updateDate;
        builder.babyId = pCopy.babyId;
        builder.takerId = pCopy.takerId;
        return builder;
    }

    @Override
    public boolean equals(Object paramObject)
    {
        if (this == paramObject)
        {
            return true;
        }
        if (!(paramObject instanceof Photo))
        {
            return false;
        }

        Photo other = (Photo) paramObject;
        // Two nulls count as equal, so two unsaved photos with null id and null rhbId are equal
        // even when every other field differs.
        if (this.id != null ? !this.id.equals(other.id) : other.id != null)
        {
            return false;
        }

        return this.rhbId != null ? this.rhbId.equals(other.rhbId) : other.rhbId == null;
    }

    @Override
    public int hashCode()
    {
        // The hash uses the same two fields as equals, so equal photos hash alike. For example, id
        // 5 with a null rhbId gives 31 * 5 + 0 = 155.
        int i = this.id != null ? this.id.hashCode() : 0;
        i = 31 * i + (this.rhbId != null ? this.rhbId.hashCode() : 0);
        return i;
    }

    // KEEP METHODS END

    public static final class Builder
    {
        private Long id;
        private Long rhbId;
        private String cutKey;
        private String originalKey;
        private String cutUploadUrl;
        private String status;
        private String cutDownloadUrl;
        private String originalUploadUrl;
        private String originalDownloadUrl;
        private Date photoDate;
        private Date createDate;
        private Date updateDate;
        private Long babyId;
        private Long takerId;

        /**
         * The constructor is private, so builders come only from the two newBuilder factories.
         */
        private Builder() {}

        public Builder id(Long id)
        {
            this.id = id;
            return this;
        }

        public Builder rhbId(Long rhbId)
        {
            this.rhbId = rhbId;
            return this;
        }

        public Builder cutKey(String cutKey)
        {
            this.cutKey = cutKey;
            return this;
        }

        public Builder originalKey(String originalKey)
        {
            this.originalKey = originalKey;
            return this;
        }

        public Builder cutUploadUrl(String cutUploadUrl)
        {
            this.cutUploadUrl = cutUploadUrl;
            return this;
        }

        public Builder status(String status)
        {
            this.status = status;
            return this;
        }

        public Builder cutDownloadUrl(String cutDownloadUrl)
        {
            this.cutDownloadUrl = cutDownloadUrl;
            return this;
        }

        public Builder originalUploadUrl(String originalUploadUrl)
        {
            this.originalUploadUrl = originalUploadUrl;
            return this;
        }

        public Builder originalDownloadUrl(String originalDownloadUrl)
        {
            this.originalDownloadUrl = originalDownloadUrl;
            return this;
        }

        public Builder photoDate(Date photoDate)
        {
            this.photoDate = photoDate;
            return this;
        }

        public Builder createDate(Date createDate)
        {
            this.createDate = createDate;
            return this;
        }

        public Builder updateDate(Date updateDate)
        {
            this.updateDate = updateDate;
            return this;
        }

        public Builder babyId(Long babyId)
        {
            this.babyId = babyId;
            return this;
        }

        public Builder takerId(Long takerId)
        {
            this.takerId = takerId;
            return this;
        }

        public Photo build()
        {
            // Each call makes a new Photo from the builder's current values, so one builder can
            // produce several independent photos.
            return new Photo(this);
        }
    }
}
