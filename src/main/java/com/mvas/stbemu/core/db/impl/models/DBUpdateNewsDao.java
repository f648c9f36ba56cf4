/*
 * greenDAO Property descriptors for the updateId and lang columns of DbUpdateNews, used to build
 * query conditions; their ordinals follow that class's field order after id.
 */
package com.mvas.stbemu.core.db.impl.models;

import org.greenrobot.greendao.Property;

/** Columns of the saved update news (unnamed.DbUpdateNews). */
public final class DBUpdateNewsDao {
    private DBUpdateNewsDao() {
    }

    public static final class Properties {
        public static final Property UpdateId = new Property(1, Long.class, "updateId", false, "updateId");
        public static final Property Lang = new Property(2, String.class, "lang", false, "lang");
    }
}
