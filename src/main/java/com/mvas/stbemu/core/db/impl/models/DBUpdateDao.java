/*
 * greenDAO Property descriptors for DbUpdate columns, from which query conditions are built. The
 * ordinals follow DbUpdate's field order, where id is 0, version_name 2 and update_size 5.
 */
package com.mvas.stbemu.core.db.impl.models;

import org.greenrobot.greendao.Property;

/** Columns of the saved updates (unnamed.DbUpdate). */
public final class DBUpdateDao {
    private DBUpdateDao() {
    }

    public static final class Properties {
        public static final Property Version_id = new Property(1, int.class, "version_id", false, "version_id");
        public static final Property Flavor = new Property(3, String.class, "flavor", false, "flavor");
        public static final Property Platforms = new Property(4, String.class, "platforms", false, "platforms");
        public static final Property Hash = new Property(6, String.class, "hash", false, "hash");
    }
}
