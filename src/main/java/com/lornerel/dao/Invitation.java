/*
 * Holds one invitation row with lazily resolved links to a Baby and to an extending Member, and
 * can be built through a Builder or sent between Android components as a Parcelable. The
 * relationship getters load the linked entity through the attached DaoSession the first time, and
 * again whenever the stored id no longer matches the key last resolved. delete, update and
 * refresh, like those loads, need __setDaoSession to have attached a session first. Parcelled
 * copies carry no session, but they keep the resolved objects and keys, so links whose ids are
 * unchanged come back without one.
 */
package com.lornerel.dao;

import android.os.Parcel;
import android.os.Parcelable;

import de.greenrobot.dao.DaoException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

public class Invitation implements Parcelable {

    /**
     * Values meant for the status field; setStatus does not check them, so any string can be
     * stored.
     */
    public static final String STATUS_ACCEPTED = "Accepted";
    public static final String STATUS_DECLINED = "Declined";
    public static final String STATUS_RECALLED = "Recalled";
    public static final String STATUS_EXTENDED = "Extended";

    /**
     * Marker annotation kept at runtime; the status field and setter shown here do not carry it.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Status {
    }

    private Long id;
    private String inviteeEmail;
    private Date inviteDate;
    private String status;
    private Date createDate;
    private Date updateDate;
    private Long babyId;
    private Long extendingMemberId;
    private Baby baby;
    private Member extendingMember;

    /**
     * Android uses this to rebuild instances through the protected Parcel constructor, which reads
     * the fields in the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<Invitation> CREATOR = new Creator<Invitation>() {
        public Invitation createFromParcel(Parcel parcel) {
            return new Invitation(parcel);
        }
        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };

    /**
     * Id that baby was last loaded or set for; null means nothing has been resolved yet, so
     * getBaby queries the DAO.
     */
    private Long baby__resolvedKey;

    private Long extendingMember__resolvedKey;


    /**
     * Both transient fields are filled by __setDaoSession and are never written to a Parcel, so a
     * restored copy starts detached.
     */
    private transient InvitationDao myDao;

    private transient DaoSession daoSession;

    public Invitation() {
    }

    public Invitation(Long id) {
        this.id = id;
    }

    /**
     * Takes only ids; the related objects stay unresolved until their getters run.
     */
    public Invitation(Long id, String inviteeEmail, Date inviteDate, String status, Date createDate, Date updateDate, Long babyId, Long extendingMemberId) {
        this.id = id;
        this.inviteeEmail = inviteeEmail;
        this.inviteDate = inviteDate;
        this.status = status;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.babyId = babyId;
        this.extendingMemberId = extendingMemberId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, and delete, update, refresh and
        // any unresolved relationship load then throw DaoException.
        myDao = daoSession != null ? daoSession.getInvitationDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInviteeEmail() {
        return inviteeEmail;
    }

    public void setInviteeEmail(String inviteeEmail) {
        this.inviteeEmail = inviteeEmail;
    }

    public Date getInviteDate() {
        return inviteDate;
    }

    public void setInviteDate(Date inviteDate) {
        this.inviteDate = inviteDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Long getBabyId() {
        return babyId;
    }

    /**
     * Changing babyId alone leaves baby__resolvedKey on the old id, so the next getBaby reloads;
     * with resolved key 5 and a new id 7, getBaby loads 7.
     */
    public void setBabyId(Long babyId) {
        this.babyId = babyId;
    }

    public Long getExtendingMemberId() {
        return extendingMemberId;
    }

    public void setExtendingMemberId(Long extendingMemberId) {
        this.extendingMemberId = extendingMemberId;
    }

    /** To-one relationship, resolved on first access. */
    public Baby getBaby() {
        Long __key = this.babyId;
        // Resolution runs when nothing was resolved yet or the id has changed: with babyId 7 and
        // resolved key 7 the cached baby is returned, with babyId 8 the DAO is queried. A null
        // resolved key counts as unresolved, so a null babyId triggers a load on every call.
        if (baby__resolvedKey == null || !baby__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock; only the object and its key are written together
            // under the entity's monitor, the same lock that setBaby uses.
            Baby babyNew = daoSession.getBabyDao().load(__key);
            synchronized (this) {
                baby = babyNew;
            	baby__resolvedKey = __key;
            }
        }
        return baby;
    }

    /**
     * Setting the object also sets babyId and marks it resolved, so getBaby then returns it
     * without a session; null clears both the id and the key.
     */
    public void setBaby(Baby baby) {
        synchronized (this) {
            this.baby = baby;
        	babyId = baby == null ? null : baby.getId();
            baby__resolvedKey = babyId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Member getExtendingMember() {
        Long __key = this.extendingMemberId;
        // Same rule as getBaby, keyed on extendingMemberId and loading through the Member DAO.
        if (extendingMember__resolvedKey == null || !extendingMember__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Member membernew = daoSession.getMemberDao().load(__key);
            synchronized (this) {
                extendingMember = membernew;
            	extendingMember__resolvedKey = __key;
            }
        }
        return extendingMember;
    }

    /**
     * Sets the member, its id and the resolved key as one step, so getExtendingMember returns this
     * object without a session.
     */
    public void setExtendingMember(Member membernew) {
        synchronized (this) {
            this.extendingMember = membernew;
        	extendingMemberId = membernew == null ? null : membernew.getId();
            extendingMember__resolvedKey = extendingMemberId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao exists only after __setDaoSession was called with a non-null session.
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
     * Copies the builder fields through the setters. baby is applied last and only when non-null,
     * so a given baby replaces the builder's babyId with its own id (babyId 5 with a baby of id 7
     * gives 7). Without a baby, babyId is kept and left unresolved.
     */
    private Invitation(Builder builder) {
        setId(builder.id);
        setInviteeEmail(builder.inviteeEmail);
        setInviteDate(builder.inviteDate);
        setStatus(builder.status);
        setCreateDate(builder.createDate);
        setUpdateDate(builder.updateDate);
        setBabyId(builder.babyId);
        setExtendingMemberId(builder.extendingMemberId);
        if (builder.baby != null) {
            setBaby(builder.baby);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies field references, so the Date objects are shared with the source, and the source's
     * session is not carried over. The Builder has no slot for the extending member object, so the
     * built copy keeps extendingMemberId but must resolve the member again through a session.
     */
    public static Builder newBuilder(Invitation copy) {
        Builder builder = new Builder();
        builder.id = copy.id;
        builder.inviteeEmail = copy.inviteeEmail;
        builder.inviteDate = copy.inviteDate;
        builder.status = copy.status;
        builder.createDate = copy.createDate;
        builder.updateDate = copy.updateDate;
        builder.babyId = copy.babyId;
        builder.extendingMemberId = copy.extendingMemberId;
        builder.baby = copy.baby;
        return builder;
    }

    public static final class Builder {
        private Long id;
        private String inviteeEmail;
        private Date inviteDate;
        private String status;
        private Date createDate;
        private Date updateDate;
        private Long babyId;
        private Long extendingMemberId;
        private Baby baby;

        private Builder() {
        }

        public Builder id(Long id) {
            this.id = id;
            return this;
        }

        public Builder inviteeEmail(String inviteeEmail) {
            this.inviteeEmail = inviteeEmail;
            return this;
        }

        public Builder inviteDate(Date inviteDate) {
            this.inviteDate = inviteDate;
            return this;
        }

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public Builder createDate(Date createDate) {
            this.createDate = createDate;
            return this;
        }

        public Builder updateDate(Date updateDate) {
            this.updateDate = updateDate;
            return this;
        }

        public Builder babyId(Long babyId) {
            this.babyId = babyId;
            return this;
        }

        public Builder extendingMemberId(Long extendingMemberId) {
            this.extendingMemberId = extendingMemberId;
            return this;
        }

        public Builder baby(Baby baby) {
            this.baby = baby;
            return this;
        }

        /**
         * Each call returns a new, detached Invitation, so one builder can produce several.
         */
        public Invitation build() {
            return new Invitation(this);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        // Long ids use writeValue because it records null, which writeLong cannot.
        destination.writeValue(id);
        destination.writeString(inviteeEmail);
        // Dates travel as epoch milliseconds with -1 for null, so a Date of exactly -1 ms also
        // reads back as null.
        destination.writeLong(inviteDate != null ? inviteDate.getTime() : -1);
        destination.writeString(status);
        destination.writeLong(createDate != null ? createDate.getTime() : -1);
        destination.writeLong(updateDate != null ? updateDate.getTime() : -1);
        destination.writeValue(babyId);
        destination.writeValue(extendingMemberId);
        // Written with the same flags as the outer parcel; the Parcel constructor must read every
        // value back in exactly this order.
        destination.writeParcelable(baby, flags);
        // Baby and extendingMember each travel with their resolved key, so an unparcelled copy
        // returns them from getBaby and getExtendingMember without a session while the ids are
        // unchanged.
        destination.writeValue(baby__resolvedKey);
        destination.writeParcelable(extendingMember, flags);
        destination.writeValue(extendingMember__resolvedKey);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; a change on one side must be matched
     * on the other, or later fields are read from the wrong positions.
     */
    protected Invitation(Parcel parcel) {
        id = (Long) parcel.readValue(Long.class.getClassLoader());
        inviteeEmail = parcel.readString();
        long temp_inviteDate = parcel.readLong();
        inviteDate = temp_inviteDate == -1 ? null : new Date(temp_inviteDate);
        status = parcel.readString();
        long temp_createDate = parcel.readLong();
        createDate = temp_createDate == -1 ? null : new Date(temp_createDate);
        long temp_updateDate = parcel.readLong();
        updateDate = temp_updateDate == -1 ? null : new Date(temp_updateDate);
        babyId = (Long) parcel.readValue(Long.class.getClassLoader());
        extendingMemberId = (Long) parcel.readValue(Long.class.getClassLoader());
        // The Baby and Member class loaders are passed so that their nested Parcelables can be
        // instantiated.
        baby = parcel.readParcelable(Baby.class.getClassLoader());
        baby__resolvedKey = (Long) parcel.readValue(Long.class.getClassLoader());
        extendingMember = parcel.readParcelable(Member.class.getClassLoader());
        extendingMember__resolvedKey = (Long) parcel.readValue(Long.class.getClassLoader());
    }

}
