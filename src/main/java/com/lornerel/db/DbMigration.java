/*
 * Realm schema migration that, when moving up from schema version 1, adds a GrowEntity table keyed
 * by mac address with the same fields that GrowEntity declares.
 */
package com.lornerel.db;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.util.Date;

public class DbMigration implements RealmMigration{

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema = realm.getSchema();

        // Only an old version of exactly 1 triggers the change, and any other starting version
        // leaves the schema as it is.
        if(oldVersion  == 1){
            schema.create("GrowEntity")
                    .addField("mMacAddress", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("mName", String.class)
                    .addField("mBatteryLevel", int.class)
                    .addField("mFirmwareVersion", String.class)
                    .addField("mLastConnectTime", Date.class);
        }

    }
}
