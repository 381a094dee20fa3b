/*
 * Builds one database session over a single SQLiteDatabase that owns sixteen entity DAOs, covering
 * members, scales, babies, the tracked entries such as feedings and diapers, photos, invitations
 * and advice. The constructor takes a shared map of per-DAO configurations, clones each one, gives
 * the clone an identity scope of the requested type, builds the DAO on that clone and registers it
 * under its entity class. Callers then reach a DAO through its getter, and clear() drops the
 * cached entities of every DAO at once.
 */
package com.lornerel.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, each a private copy of the matching map entry. The copy carries this
     * session's identity scope, which clear() empties.
     */
    private final DaoConfig memberDaoConfig;
    private final DaoConfig scaleDaoConfig;
    private final DaoConfig babyDaoConfig;
    private final DaoConfig weightDaoConfig;
    private final DaoConfig feedingDaoConfig;
    private final DaoConfig lengthDaoConfig;
    private final DaoConfig diaperDaoConfig;
    private final DaoConfig noteDaoConfig;
    private final DaoConfig sleepDaoConfig;
    private final DaoConfig alertDaoConfig;
    private final DaoConfig statsDaoConfig;
    private final DaoConfig photoDaoConfig;
    private final DaoConfig sharedBabyDaoConfig;
    private final DaoConfig invitationDaoConfig;
    private final DaoConfig pumpingDaoConfig;
    private final DaoConfig adviceDaoConfig;

    /**
     * DAO instances are built once in the constructor and handed out by the getters. Each receives
     * this session as its owner, so entities it loads can resolve relations through the other DAOs
     * held here.
     */
    private final MemberDao memberDao;
    private final ScaleDao scaleDao;
    private final BabyDao babyDao;
    private final WeightDao weightDao;
    private final FeedingDao feedingDao;
    private final LengthDao lengthDao;
    private final DiaperDao diaperDao;
    private final NoteDao noteDao;
    private final SleepDao sleepDao;
    private final AlertDao alertDao;
    private final StatsDao statsDao;
    private final PhotoDao photoDao;
    private final SharedBabyDao sharedBabyDao;
    private final InvitationDao invitationDao;
    private final PumpingDao pumpingDao;
    private final AdviceDao adviceDao;

    /**
     * Precondition: daoConfigMap must hold an entry for every one of the sixteen DAO classes, or
     * the get(...).clone() chain throws NullPointerException. The same map can feed several
     * sessions, because each entry is cloned before its identity scope is set.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from changing the entry in the shared map, so the scope
        // set here belongs to this session alone. Each of the sixteen pairs below follows the same
        // clone-then-init order.
        memberDaoConfig = daoConfigMap.get(MemberDao.class).clone();
        memberDaoConfig.initIdentityScope(type);

        scaleDaoConfig = daoConfigMap.get(ScaleDao.class).clone();
        scaleDaoConfig.initIdentityScope(type);

        babyDaoConfig = daoConfigMap.get(BabyDao.class).clone();
        babyDaoConfig.initIdentityScope(type);

        weightDaoConfig = daoConfigMap.get(WeightDao.class).clone();
        weightDaoConfig.initIdentityScope(type);

        feedingDaoConfig = daoConfigMap.get(FeedingDao.class).clone();
        feedingDaoConfig.initIdentityScope(type);

        lengthDaoConfig = daoConfigMap.get(LengthDao.class).clone();
        lengthDaoConfig.initIdentityScope(type);

        diaperDaoConfig = daoConfigMap.get(DiaperDao.class).clone();
        diaperDaoConfig.initIdentityScope(type);

        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        sleepDaoConfig = daoConfigMap.get(SleepDao.class).clone();
        sleepDaoConfig.initIdentityScope(type);

        alertDaoConfig = daoConfigMap.get(AlertDao.class).clone();
        alertDaoConfig.initIdentityScope(type);

        statsDaoConfig = daoConfigMap.get(StatsDao.class).clone();
        statsDaoConfig.initIdentityScope(type);

        photoDaoConfig = daoConfigMap.get(PhotoDao.class).clone();
        photoDaoConfig.initIdentityScope(type);

        sharedBabyDaoConfig = daoConfigMap.get(SharedBabyDao.class).clone();
        sharedBabyDaoConfig.initIdentityScope(type);

        invitationDaoConfig = daoConfigMap.get(InvitationDao.class).clone();
        invitationDaoConfig.initIdentityScope(type);

        pumpingDaoConfig = daoConfigMap.get(PumpingDao.class).clone();
        pumpingDaoConfig.initIdentityScope(type);

        adviceDaoConfig = daoConfigMap.get(AdviceDao.class).clone();
        adviceDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config is ready, because each constructor takes its
        // config. Passing this lets a DAO hand the session to the entities it loads, which is what
        // their lazy relations depend on.
        memberDao = new MemberDao(memberDaoConfig, this);
        scaleDao = new ScaleDao(scaleDaoConfig, this);
        babyDao = new BabyDao(babyDaoConfig, this);
        weightDao = new WeightDao(weightDaoConfig, this);
        feedingDao = new FeedingDao(feedingDaoConfig, this);
        lengthDao = new LengthDao(lengthDaoConfig, this);
        diaperDao = new DiaperDao(diaperDaoConfig, this);
        noteDao = new NoteDao(noteDaoConfig, this);
        sleepDao = new SleepDao(sleepDaoConfig, this);
        alertDao = new AlertDao(alertDaoConfig, this);
        statsDao = new StatsDao(statsDaoConfig, this);
        photoDao = new PhotoDao(photoDaoConfig, this);
        sharedBabyDao = new SharedBabyDao(sharedBabyDaoConfig, this);
        invitationDao = new InvitationDao(invitationDaoConfig, this);
        pumpingDao = new PumpingDao(pumpingDaoConfig, this);
        adviceDao = new AdviceDao(adviceDaoConfig, this);

        // Maps each entity class to its DAO, so the inherited generic session methods that take an
        // entity or an entity class can find the right DAO.
        registerDao(Member.class, memberDao);
        registerDao(Scale.class, scaleDao);
        registerDao(Baby.class, babyDao);
        registerDao(Weight.class, weightDao);
        registerDao(Feeding.class, feedingDao);
        registerDao(Length.class, lengthDao);
        registerDao(Diaper.class, diaperDao);
        registerDao(Note.class, noteDao);
        registerDao(Sleep.class, sleepDao);
        registerDao(Alert.class, alertDao);
        registerDao(Stats.class, statsDao);
        registerDao(Photo.class, photoDao);
        registerDao(SharedBaby.class, sharedBabyDao);
        registerDao(Invitation.class, invitationDao);
        registerDao(Pumping.class, pumpingDao);
        registerDao(Advice.class, adviceDao);
    }
    
    /**
     * Empties the identity scope of every DAO in this session, so later loads read rows from the
     * database again instead of returning cached entity objects. The database itself is not
     * touched.
     */
    public void clear() {
        memberDaoConfig.getIdentityScope().clear();
        scaleDaoConfig.getIdentityScope().clear();
        babyDaoConfig.getIdentityScope().clear();
        weightDaoConfig.getIdentityScope().clear();
        feedingDaoConfig.getIdentityScope().clear();
        lengthDaoConfig.getIdentityScope().clear();
        diaperDaoConfig.getIdentityScope().clear();
        noteDaoConfig.getIdentityScope().clear();
        sleepDaoConfig.getIdentityScope().clear();
        alertDaoConfig.getIdentityScope().clear();
        statsDaoConfig.getIdentityScope().clear();
        photoDaoConfig.getIdentityScope().clear();
        sharedBabyDaoConfig.getIdentityScope().clear();
        invitationDaoConfig.getIdentityScope().clear();
        pumpingDaoConfig.getIdentityScope().clear();
        adviceDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same DAO instance for the whole life of the session.
     */
    public MemberDao getMemberDao() {
        return memberDao;
    }

    public ScaleDao getScaleDao() {
        return scaleDao;
    }

    public BabyDao getBabyDao() {
        return babyDao;
    }

    public WeightDao getWeightDao() {
        return weightDao;
    }

    public FeedingDao getFeedingDao() {
        return feedingDao;
    }

    public LengthDao getLengthDao() {
        return lengthDao;
    }

    public DiaperDao getDiaperDao() {
        return diaperDao;
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public SleepDao getSleepDao() {
        return sleepDao;
    }

    public AlertDao getAlertDao() {
        return alertDao;
    }

    public StatsDao getStatsDao() {
        return statsDao;
    }

    public PhotoDao getPhotoDao() {
        return photoDao;
    }

    public SharedBabyDao getSharedBabyDao() {
        return sharedBabyDao;
    }

    public InvitationDao getInvitationDao() {
        return invitationDao;
    }

    public PumpingDao getPumpingDao() {
        return pumpingDao;
    }

    public AdviceDao getAdviceDao() {
        return adviceDao;
    }

}
