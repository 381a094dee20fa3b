/*
 * Holds one row of the FEEDING table as plain fields, along with string constants for the values
 * that its method, source, type, lock-status and category fields take. It also derives values from
 * the row: a rounded total duration, a parsed FeedingType, and a CsvBean adapter used for export.
 * The Baby and Member relations are loaded lazily through a DaoSession. That session must first be
 * attached with __setDaoSession, and delete, update and refresh also need it. Equality and hashing
 * use only the id. The Builder carries the same column fields as the entity and creates a detached
 * instance.
 */
package com.lornerel.dao;

import android.text.TextUtils;

import com.lornerel.model.CsvBean;
import com.lornerel.model.EntryType;
import com.lornerel.model.FeedingType;
import com.lornerel.model.TimedEntity;
import com.lornerel.util.DateUtil;
import com.lornerel.util.UnitConversionUtil;

import de.greenrobot.dao.DaoException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

/**
 * Entity mapped to table "FEEDING".
 */
@SuppressWarnings("UnusedDeclaration")
public class Feeding implements TimedEntity {

	/**
	 * Primary key and the only field that equals and hashCode compare; it stays null until the row
	 * has an id.
	 */
	private Long id;
	private Long rhbId;
	private String feedingMethod;
	private Double amount;
	private String feedingSource;
	private String details;
	private Long durationLeft;
	private String feedingType;
	private Long durationRight;
	private String lockStatus1;
	private String lockStatus2;
	private String scpFeedingKey;
	/**
	 * getRoundedTotalDuration reads this only when neither side duration is positive, while the
	 * CSV export always reads it directly.
	 */
	private Long durationInSeconds; // Time in seconds
	private Date endTime;
	private boolean deleted;
	private Date startTime;
	private String feedingCategory; // Grow/SCP/Manual/Timed/Timed_scp
	/**
	 * Primitive, so it defaults to 0 rather than null when it is never set; the same holds for
	 * startWeight.
	 */
	private double endWeight;
	private double startWeight;
	private boolean manualEntry;
	private Date createDate;
	private Date updateDate;
	private Long babyId;
	private Long memberId;
	private String uniqueKey;
	private Double rawAmount;

	// KEEP FIELDS - put your custom fields here
	public static final String LEFT = "Left";
	public static final String RIGHT = "Right";
	public static final String BOTH = "Both";
	public static final String BOTH_ENDING_LEFT = "Both_Ending_Left";
	public static final String BOTH_ENDING_RIGHT = "Both_Ending_Right";
	public static final String BOTTLE = "Bottle";
	public static final String NURSING = "Nursing";
	public static final String BREASTMILK = "Breastmilk";
	public static final String FORMULA = "Formula";

	public static final int MAX_DURATION = 12;

	//Lock Status
	public static final String FW1 = "FW1";
	public static final String FW2 = "FW2";

	/*
	 * dbFeedingCategory constants
	 */
	public static final String TIMED = "Timed";
	public static final String TIMED_SCP = "Timed_SCP";
	public static final String MANUAL = "Manual";
	public static final String SCP = "SCP";
	public static final String GROW = "Grow";

	// KEEP FIELDS END

	@Retention(RetentionPolicy.RUNTIME)
	public @interface Method {
	}

	/**
	 * Marker annotation with no elements, kept at runtime so it can be found by reflection;
	 * Category below is declared the same way.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Source {
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface Category {
	}

	// KEEP METHODS - put your custom methods here

	/**
	 * @return Rounded total feeding time
	 */
	public long getRoundedTotalDuration() {
		// A side or total duration counts only when it is non-null and strictly positive, so null,
		// zero and negative values are ignored, and the result is 0 when none qualifies.
		boolean hasLeftDuration = (durationLeft != null) && (durationLeft > 0);
		boolean hasRightDuration = (durationRight != null) && (durationRight > 0);
		boolean hasTotalDuration = (durationInSeconds != null) && (durationInSeconds > 0);
		long totalDuration = 0;

		// Left and right durations take precedence; durationInSeconds is only used when neither is set
		if (hasLeftDuration || hasRightDuration) {
			if (hasLeftDuration) {
				totalDuration += DateUtil.roundSeconds(durationLeft);
			}

			if (hasRightDuration) {
				totalDuration += DateUtil.roundSeconds(durationRight);
			}
		} else if (hasTotalDuration) {
			totalDuration += DateUtil.roundSeconds(durationInSeconds);
		}

		return totalDuration;
	}

	/**
	 * Returns null for a null or empty type and for the literal text "null" in any letter case.
	 * Otherwise Enum.valueOf needs an exact, case-sensitive constant name and throws
	 * IllegalArgumentException for anything else.
	 */
	public FeedingType getType() {
		if (TextUtils.isEmpty(feedingType) || "null".equalsIgnoreCase(feedingType)) {
			return null;
		}
		return FeedingType.valueOf(feedingType);
	}

	/**
	 * Each call wraps this entity in a new bean that reads its fields when asked rather than
	 * copying them, so later changes to the entity show up in the export.
	 */
	public FeedingCsvBean getCsvBean() {
		return new FeedingCsvBean(this);
	}

	/**
	 * Adapter that maps a Feeding onto the CsvBean columns by delegating every getter to the
	 * wrapped entity.
	 */
	public static final class FeedingCsvBean implements CsvBean {

		private Feeding mFeeding;

		public FeedingCsvBean(Feeding feeding) {
			mFeeding = feeding;
		}

		@Override
		public String getBabyName() {
			// Goes through the lazy Baby relation, so a detached entity throws DaoException here.
			return mFeeding.getBaby().getName();
		}

		@Override
		public String getStartTime() {
			return DateUtil.csvDateTimeFormat(mFeeding.getStartTime());
		}

		@Override
		public String getEndTime() {
			return DateUtil.csvDateTimeFormat(mFeeding.getEndTime());
		}

		@Override
		public String getActivity() {
			return EntryType.FEEDING.name();
		}

		@Override
		public String getAmount() {
			// The manualEntry flag is passed along with the amount, so the same amount can be
			// displayed differently depending on how the entry was made.
			return UnitConversionUtil.displayFeedingAsPreferred(mFeeding.getAmount(),
					mFeeding.getManualEntry());
		}

		@Override
		public String getDuration() {
			// Uses durationInSeconds only, not the left and right durations that
			// getRoundedTotalDuration prefers, so the two totals can differ for the same row.
			return DateUtil.formatElapsedSeconds(mFeeding.getDurationInSeconds(), DateUtil.DEFAULT);
		}

		@Override
		public String getInfo() {
			// Exports the raw stored type string, not the parsed FeedingType from getType.
			return mFeeding.getFeedingType();
		}

		@Override
		public String getPercentile() {
			// Feedings have no percentile column value.
			return null;
		}

		@Override
		public String getNotes() {
			return mFeeding.getDetails();
		}

	}

	// KEEP METHODS END

	/**
	 * Used to resolve relations
	 */
	private transient DaoSession daoSession;

	/**
	 * Used for active entity operations.
	 */
	private transient FeedingDao myDao;


	/**
	 * Cached Baby for the relation. It is valid only while baby__resolvedKey equals babyId.
	 */
	private Baby baby;
	/**
	 * The babyId that the cached baby was loaded for; getBaby reloads whenever this differs from
	 * the current babyId.
	 */
	private Long baby__resolvedKey;

	private Member member;
	private Long member__resolvedKey;


	public Feeding() {
	}

	public Feeding(Long id) {
		this.id = id;
	}

	/**
	 * The parameter order differs from the field declaration order (uniqueKey comes third and
	 * rawAmount eighth), so positional callers must follow this signature exactly.
	 */
	public Feeding(
			Long id,
			Long rhbId,
			String uniqueKey,
			String feedingMethod,
			Double amount,
			String feedingSource,
			String details,
			Double rawAmount,
			Long durationLeft,
			String feedingType,
			Long durationRight,
			String lockStatus1,
			String lockStatus2,
			String scpFeedingKey,
			Long durationInSeconds,
			Date endTime,
			boolean deleted,
			Date startTime,
			double endWeight,
			double startWeight,
			boolean manualEntry,
			String feedingCategory,
			Date createDate,
			Date updateDate,
			Long babyId,
			Long memberId) {
		this.id = id;
		this.rhbId = rhbId;
		this.uniqueKey = uniqueKey;
		this.feedingMethod = feedingMethod;
		this.amount = amount;
		this.feedingSource = feedingSource;
		this.details = details;
		this.rawAmount = rawAmount;
		this.durationLeft = durationLeft;
		this.feedingType = feedingType;
		this.durationRight = durationRight;
		this.lockStatus1 = lockStatus1;
		this.lockStatus2 = lockStatus2;
		this.scpFeedingKey = scpFeedingKey;
		this.durationInSeconds = durationInSeconds;
		this.endTime = endTime;
		this.deleted = deleted;
		this.startTime = startTime;
		this.endWeight = endWeight;
		this.startWeight = startWeight;
		this.manualEntry = manualEntry;
		this.feedingCategory = feedingCategory;
		this.createDate = createDate;
		this.updateDate = updateDate;
		this.babyId = babyId;
		this.memberId = memberId;
	}

	/**
	 * called by internal mechanisms, do not call yourself.
	 */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// The DAO comes from the session, so passing null detaches both at once, and the
		// active-entity methods then throw.
		myDao = daoSession != null ? daoSession.getFeedingDao() : null;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public Long getRhbId() {
		return rhbId;
	}

	public void setRhbId(Long rhbId) {
		this.rhbId = rhbId;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	public String getFeedingMethod() {
		return feedingMethod;
	}

	public void setFeedingMethod(String feedingMethod) {
		this.feedingMethod = feedingMethod;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getFeedingSource() {
		return feedingSource;
	}

	public void setFeedingSource(String feedingSource) {
		this.feedingSource = feedingSource;
	}

	@Override
	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public Double getRawAmount() {
		return rawAmount;
	}

	public void setRawAmount(Double rawAmount) {
		this.rawAmount = rawAmount;
	}

	public Long getDurationLeft() {
		return durationLeft;
	}

	public void setDurationLeft(Long durationLeft) {
		this.durationLeft = durationLeft;
	}

	public String getFeedingType() {
		return feedingType;
	}

	public void setFeedingType(String feedingType) {
		this.feedingType = feedingType;
	}

	public Long getDurationRight() {
		return durationRight;
	}

	public void setDurationRight(Long durationRight) {
		this.durationRight = durationRight;
	}

	public String getLockStatus1() {
		return lockStatus1;
	}

	public void setLockStatus1(String lockStatus1) {
		this.lockStatus1 = lockStatus1;
	}

	public String getLockStatus2() {
		return lockStatus2;
	}

	public void setLockStatus2(String lockStatus2) {
		this.lockStatus2 = lockStatus2;
	}

	public String getScpFeedingKey() {
		return scpFeedingKey;
	}

	public void setScpFeedingKey(String scpFeedingKey) {
		this.scpFeedingKey = scpFeedingKey;
	}

	public Long getDurationInSeconds() {
		return durationInSeconds;
	}

	public void setDurationInSeconds(Long durationInSeconds) {
		this.durationInSeconds = durationInSeconds;
	}

	@Override
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	@Override
	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public double getEndWeight() {
		return endWeight;
	}

	public void setEndWeight(double endWeight) {
		this.endWeight = endWeight;
	}

	public double getStartWeight() {
		return startWeight;
	}

	public void setStartWeight(double startWeight) {
		this.startWeight = startWeight;
	}

	public boolean getManualEntry() {
		return manualEntry;
	}

	public void setManualEntry(boolean manualEntry) {
		this.manualEntry = manualEntry;
	}

	public String getFeedingCategory() {
		return feedingCategory;
	}

	public void setFeedingCategory(String feedingCategory) {
		this.feedingCategory = feedingCategory;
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

	public void setBabyId(Long babyId) {
		this.babyId = babyId;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	/**
	 * To-one relationship, resolved on first access.
	 */
	public Baby getBaby() {
		Long __key = this.babyId;
		// The entity reloads when no key has been resolved yet or when babyId has changed since
		// the last load. For example, after babyId changes from 3 to 4, the next call loads baby
		// 4.
		if (baby__resolvedKey == null || !baby__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			// The load runs outside the lock; only the paired write of the cached object and its
			// key is synchronized, so other synchronized code never sees one without the other.
			Baby babyNew = daoSession.getBabyDao().load(__key);
			synchronized (this) {
				baby = babyNew;
				baby__resolvedKey = __key;
			}
		}
		return baby;
	}

	public void setBaby(Baby baby) {
		synchronized (this) {
			this.baby = baby;
			// Takes the id from the given object and marks it as resolved, so a later getBaby
			// returns it without a load and works even on a detached entity. A null baby clears
			// babyId.
			babyId = baby == null ? null : baby.getId();
			baby__resolvedKey = babyId;
		}
	}

	/**
	 * To-one relationship, resolved on first access.
	 */
	public Member getMember() {
		Long __key = this.memberId;
		// Same lazy-load rule as getBaby, keyed on memberId.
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
			// Keeps memberId and the resolved key in step with the assigned Member, the same way
			// setBaby does.
			memberId = member == null ? null : member.getId();
			member__resolvedKey = memberId;
		}
	}

	/**
	 * Convenient call for {@link AbstractDao#delete(Object)}.
	 * Entity must attached to an entity context.
	 */
	public void delete() {
		// The active-entity operations need a DAO set through __setDaoSession; otherwise they
		// throw instead of doing nothing.
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	/**
	 * Convenient call for {@link AbstractDao#update(Object)}.
	 * Entity must attached to an entity context.
	 */
	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	/**
	 * Convenient call for {@link AbstractDao#refresh(Object)}.
	 * Entity must attached to an entity context.
	 */
	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;

		if (!(o instanceof Feeding)) return false;

		Feeding feeding = (Feeding) o;

		// Only ids are compared, so two entities with null ids, such as two unsaved rows, are
		// equal to each other no matter what their other fields hold.
		return id == null ? feeding.id == null : id.equals(feeding.id);

	}

	@Override
	public int hashCode() {
		int result = 17;
		// A null id contributes 0, matching equals, which treats all null ids as equal.
		// It folds the 64-bit key into 32 bits. With id 5 the result is 31 * 17 + 5 =
		// 532.
		result = 31 * result + (id == null ? 0 : (int) (id ^ (id >>> 32)));
		return result;
	}

	/**
	 * Every value passes through the public setters, so any logic later added to a setter also
	 * applies to built instances.
	 */
	private Feeding(Builder builder) {
		setId(builder.id);
		setRhbId(builder.rhbId);
		setFeedingMethod(builder.feedingMethod);
		setAmount(builder.amount);
		setFeedingSource(builder.feedingSource);
		setDetails(builder.details);
		setDurationLeft(builder.durationLeft);
		setFeedingType(builder.feedingType);
		setDurationRight(builder.durationRight);
		setLockStatus1(builder.lockStatus1);
		setLockStatus2(builder.lockStatus2);
		setScpFeedingKey(builder.scpFeedingKey);
		setDurationInSeconds(builder.durationInSeconds);
		setEndTime(builder.endTime);
		setDeleted(builder.deleted);
		setStartTime(builder.startTime);
		setFeedingCategory(builder.feedingCategory);
		setEndWeight(builder.endWeight);
		setStartWeight(builder.startWeight);
		setManualEntry(builder.manualEntry);
		setCreateDate(builder.createDate);
		setUpdateDate(builder.updateDate);
		setBabyId(builder.babyId);
		setMemberId(builder.memberId);
		setUniqueKey(builder.uniqueKey);
		setRawAmount(builder.rawAmount);
	}

	public static Builder newBuilder() {
		return new Builder();
	}


	/**
	 * Copies field values, so Date fields end up referring to the same objects as the source. The
	 * session, DAO and relation caches are not copied, which means the built entity starts
	 * detached.
	 */
	public static Builder newBuilder(Feeding copy) {
		Builder builder = new Builder();
		builder.id = copy.id;
		builder.rhbId = copy.rhbId;
		builder.feedingMethod = copy.feedingMethod;
		builder.amount = copy.amount;
		builder.feedingSource = copy.feedingSource;
		builder.details = copy.details;
		builder.durationLeft = copy.durationLeft;
		builder.feedingType = copy.feedingType;
		builder.durationRight = copy.durationRight;
		builder.lockStatus1 = copy.lockStatus1;
		builder.lockStatus2 = copy.lockStatus2;
		builder.scpFeedingKey = copy.scpFeedingKey;
		builder.durationInSeconds = copy.durationInSeconds;
		builder.endTime = copy.endTime;
		builder.deleted = copy.deleted;
		builder.startTime = copy.startTime;
		builder.feedingCategory = copy.feedingCategory;
		builder.endWeight = copy.endWeight;
		builder.startWeight = copy.startWeight;
		builder.manualEntry = copy.manualEntry;
		builder.createDate = copy.createDate;
		builder.updateDate = copy.updateDate;
		builder.babyId = copy.babyId;
		builder.memberId = copy.memberId;
		builder.uniqueKey = copy.uniqueKey;
		builder.rawAmount = copy.rawAmount;
		return builder;
	}

	/**
	 * Fluent builder. The setters only store values and perform no validation; fields that are
	 * left unset keep Java defaults (null, false, 0).
	 */
	public static final class Builder {
		private Long id;
		private Long rhbId;
		private String feedingMethod;
		private Double amount;
		private String feedingSource;
		private String details;
		private Long durationLeft;
		private String feedingType;
		private Long durationRight;
		private String lockStatus1;
		private String lockStatus2;
		private String scpFeedingKey;
		private Long durationInSeconds;
		private Date endTime;
		private boolean deleted;
		private Date startTime;
		private String feedingCategory;
		private double endWeight;
		private double startWeight;
		private boolean manualEntry;
		private Date createDate;
		private Date updateDate;
		private Long babyId;
		private Long memberId;
		private String uniqueKey;
		private Double rawAmount;

		private Builder() {
		}

		public Builder id(Long val) {
			id = val;
			return this;
		}

		public Builder rhbId(Long val) {
			rhbId = val;
			return this;
		}

		public Builder feedingMethod(String val) {
			feedingMethod = val;
			return this;
		}

		public Builder amount(Double val) {
			amount = val;
			return this;
		}

		public Builder feedingSource(String val) {
			feedingSource = val;
			return this;
		}

		public Builder details(String val) {
			details = val;
			return this;
		}

		public Builder durationLeft(Long val) {
			durationLeft = val;
			return this;
		}

		public Builder feedingType(String val) {
			feedingType = val;
			return this;
		}

		public Builder durationRight(Long val) {
			durationRight = val;
			return this;
		}

		public Builder lockStatus1(String val) {
			lockStatus1 = val;
			return this;
		}

		public Builder lockStatus2(String val) {
			lockStatus2 = val;
			return this;
		}

		public Builder scpFeedingKey(String val) {
			scpFeedingKey = val;
			return this;
		}

		public Builder durationInSeconds(Long val) {
			durationInSeconds = val;
			return this;
		}

		public Builder endTime(Date val) {
			endTime = val;
			return this;
		}

		public Builder deleted(boolean val) {
			deleted = val;
			return this;
		}

		public Builder startTime(Date val) {
			startTime = val;
			return this;
		}

		public Builder feedingCategory(String val) {
			feedingCategory = val;
			return this;
		}

		public Builder endWeight(double val) {
			endWeight = val;
			return this;
		}

		public Builder startWeight(double val) {
			startWeight = val;
			return this;
		}

		public Builder manualEntry(boolean val) {
			manualEntry = val;
			return this;
		}

		public Builder createDate(Date val) {
			createDate = val;
			return this;
		}

		public Builder updateDate(Date val) {
			updateDate = val;
			return this;
		}

		public Builder babyId(Long val) {
			babyId = val;
			return this;
		}

		public Builder memberId(Long val) {
			memberId = val;
			return this;
		}

		public Builder uniqueKey(String val) {
			uniqueKey = val;
			return this;
		}

		public Builder rawAmount(Double val) {
			rawAmount = val;
			return this;
		}

		/**
		 * Each call creates a new Feeding from the builder's current state, so one builder can
		 * produce several instances.
		 */
		public Feeding build() {
			return new Feeding(this);
		}
	}

}
