package com.lornerel.db;

import io.realm.Realm;

import java.util.List;

import timber.log.Timber;

/*
 * This class exposes CRUD interface for managing Grow devices in
 * the app's database.
 */
public class GrowDao {

    /**
     * Must equal the field name in GrowEntity, because Realm queries match on field names.
     */
    private static final String MAC_ADDRESS = "mMacAddress";

    private Realm mRealm;

    public GrowDao(){
        // The default Realm instance is held for this DAO's lifetime. Realm instances are confined
        // to their thread, so use a GrowDao only on the thread that created it.
        mRealm = Realm.getDefaultInstance();
    }

    public List<GrowEntity> findAllGrows(){
        return mRealm.where(GrowEntity.class).findAll();
    }

    /*
     * Checks to see if the grow entity exists in the database
     * if one does not, saves it, if it does just updates it
     */
    public void saveOrUpdateGrow(GrowEntity grow) {
        // Looked up outside the transaction. On update only name, battery level, firmware version
        // and last connect time are copied; the MAC address is the key and stays.
        GrowEntity storedGrow = mRealm.where(GrowEntity.class).equalTo(MAC_ADDRESS, grow.getMacAddress()).findFirst();

        mRealm.beginTransaction();
        if(storedGrow == null) {
            Timber.i("Saving new GrowEntity with mac [%s]", grow.getMacAddress());
            mRealm.copyToRealmOrUpdate(grow);
        } else {
            Timber.i("Updating GrowEntity with mac [%s]", grow.getMacAddress());
            storedGrow.setBatteryLevel(grow.getBatteryLevel());
            storedGrow.setFirmwareVersion(grow.getFirmwareVersion());
            storedGrow.setName(grow.getName());
            storedGrow.setLastConnectTime(grow.getLastConnectTime());
            mRealm.copyToRealmOrUpdate(storedGrow);
        }
        mRealm.commitTransaction();
    }

    public void deleteGrow(String macAddress) {
        GrowEntity grow = mRealm.where(GrowEntity.class).equalTo(MAC_ADDRESS, macAddress).findFirst();
        // An unknown MAC address is a no-op, with no transaction.
        if(grow != null) {
            mRealm.beginTransaction();
            grow.deleteFromRealm();
            mRealm.commitTransaction();
            Timber.i("Grow [%s] deleted", macAddress);
        }
    }
}
