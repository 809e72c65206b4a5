/*
 * Describes the LoginModel entity to ObjectBox: its names, entity id, one Property per stored
 * field, the id property, the id getter and the cursor factory. LoginModelCursor reads its
 * property ids from here, and MyObjectBox declares the same ids in the binary model, so all three
 * must agree. LoginModel's info field has no Property here and is therefore not stored.
 */
package com.health.remode.modle;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "LoginModel". Can be used for QueryBuilder and for referencing DB names.
 */
public final class LoginModel_ implements EntityInfo<LoginModel> {
    public final static String __DB_NAME = "LoginModel";
    /**
     * Entity id 1 matches the id given to LoginModel in MyObjectBox.
     */
    public final static int __ENTITY_ID = 1;
    public final static String __ENTITY_NAME = "LoginModel";
    public final static Class<LoginModel> __ENTITY_CLASS = LoginModel.class;
    /**
     * Supplies LoginModelCursor instances whenever the store opens a cursor for this entity.
     */
    public final static CursorFactory<LoginModel> __CURSOR_FACTORY = new LoginModelCursor.Factory();

    /**
     * Package-private and shared with LoginModelCursor, whose ID_GETTER points here.
     */
    static final LoginModelIdGetter __ID_GETTER = new LoginModelIdGetter();

    /**
     * __INSTANCE is declared before the Property fields, so it is already set when each Property
     * is built with it; moved below them, it would pass null. In each Property the second number
     * is its position in __ALL_PROPERTIES and the third is its property id: host sits at position
     * 1 with id 24.
     */
    public final static LoginModel_ __INSTANCE = new LoginModel_();

// @formatter:off
    public static final io.objectbox.Property<LoginModel>
            id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id"),
            host = new io.objectbox.Property<>(__INSTANCE, 1, 24, String.class, "host"),
            authorization = new io.objectbox.Property<>(__INSTANCE, 2, 14, String.class, "authorization"),
            token = new io.objectbox.Property<>(__INSTANCE, 3, 23, String.class, "token"),
            phone = new io.objectbox.Property<>(__INSTANCE, 4, 3, String.class, "phone"),
            userName = new io.objectbox.Property<>(__INSTANCE, 5, 4, String.class, "userName"),
            nickname = new io.objectbox.Property<>(__INSTANCE, 6, 5, String.class, "nickname"),
            header = new io.objectbox.Property<>(__INSTANCE, 7, 6, String.class, "header"),
            value = new io.objectbox.Property<>(__INSTANCE, 8, 9, String.class, "value"),
            name = new io.objectbox.Property<>(__INSTANCE, 9, 13, String.class, "name"),
            idc = new io.objectbox.Property<>(__INSTANCE, 10, 15, String.class, "idc"),
            ill = new io.objectbox.Property<>(__INSTANCE, 11, 16, String.class, "ill"),
            doc = new io.objectbox.Property<>(__INSTANCE, 12, 17, String.class, "doc"),
            height = new io.objectbox.Property<>(__INSTANCE, 13, 18, String.class, "height"),
            weight = new io.objectbox.Property<>(__INSTANCE, 14, 19, String.class, "weight"),
            side = new io.objectbox.Property<>(__INSTANCE, 15, 20, int.class, "side"),
            hand = new io.objectbox.Property<>(__INSTANCE, 16, 21, int.class, "hand"),
            state = new io.objectbox.Property<>(__INSTANCE, 17, 22, String.class, "state");
// @formatter:on

    public final static io.objectbox.Property<LoginModel>[] __ALL_PROPERTIES = new Property[]{
            id,
            host,
            authorization,
            token,
            phone,
            userName,
            nickname,
            header,
            value,
            name,
            idc,
            ill,
            doc,
            height,
            weight,
            side,
            hand,
            state
    };

    /**
     * The id property is the long id field, so stored ids come straight from LoginModel.id.
     */
    public final static io.objectbox.Property<LoginModel> __ID_PROPERTY = id;

    @Override
    public Class<LoginModel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Returns the shared static array itself, so a change to its elements is seen by every caller.
     */
    @Override
    public io.objectbox.Property<LoginModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<LoginModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<LoginModel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<LoginModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Reads the public id field directly; a null object throws NullPointerException.
     */
    public static final class LoginModelIdGetter implements IdGetter<LoginModel> {
        LoginModelIdGetter() {}

        @Override
        public long getId(LoginModel object) {
            return object.id;
        }
    }
}
