/*
 * Writes LoginModel objects into ObjectBox storage. put reads each stored field, pairs it with its
 * property id from LoginModel_, and hands the pairs to the native cursor in four chained collect
 * calls. The first call carries PUT_FLAG_FIRST and the last PUT_FLAG_COMPLETE, so the batches for
 * one record must stay in that order. The Factory lets LoginModel_ create this cursor for a
 * transaction.
 */
package com.health.remode.modle;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

@SuppressWarnings("unused")
public final class LoginModelCursor extends Cursor<LoginModel> {
    /**
     * Ids are read through LoginModel_'s getter, which returns the entity's id field.
     */
    private final static LoginModel_.LoginModelIdGetter ID_GETTER = LoginModel_.__ID_GETTER;

    /**
     * These property ids are copied once from LoginModel_ and equal the ids declared in
     * MyObjectBox, such as 24 for host.
     */
    private final static int __ID_host = LoginModel_.host.id;
    private final static int __ID_authorization = LoginModel_.authorization.id;
    private final static int __ID_token = LoginModel_.token.id;
    private final static int __ID_phone = LoginModel_.phone.id;
    private final static int __ID_userName = LoginModel_.userName.id;
    private final static int __ID_nickname = LoginModel_.nickname.id;
    private final static int __ID_header = LoginModel_.header.id;
    private final static int __ID_value = LoginModel_.value.id;
    private final static int __ID_name = LoginModel_.name.id;
    private final static int __ID_idc = LoginModel_.idc.id;
    private final static int __ID_ill = LoginModel_.ill.id;
    private final static int __ID_doc = LoginModel_.doc.id;
    private final static int __ID_height = LoginModel_.height.id;
    private final static int __ID_weight = LoginModel_.weight.id;
    private final static int __ID_side = LoginModel_.side.id;
    private final static int __ID_hand = LoginModel_.hand.id;
    private final static int __ID_state = LoginModel_.state.id;

    public LoginModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, LoginModel_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(LoginModel entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(LoginModel entity) {
        String host = entity.host;
        // A null string gets id 0 in place of its property id, which marks that slot as unused.
        // LoginModel's fields start as empty strings, so null appears only if other code sets it.
        int __id1 = host != null ? __ID_host : 0;
        String authorization = entity.authorization;
        int __id2 = authorization != null ? __ID_authorization : 0;
        String token = entity.token;
        int __id3 = token != null ? __ID_token : 0;
        String phone = entity.phone;
        int __id4 = phone != null ? __ID_phone : 0;

        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, host, __id2, authorization, __id3, token, __id4, phone);

        String userName = entity.userName;
        int __id5 = userName != null ? __ID_userName : 0;
        String nickname = entity.nickname;
        int __id6 = nickname != null ? __ID_nickname : 0;
        String header = entity.header;
        int __id7 = header != null ? __ID_header : 0;
        String value = entity.value;
        int __id8 = value != null ? __ID_value : 0;

        // The middle batches pass no flag, because the record is neither starting nor finishing.
        collect400000(cursor, 0, 0,
                __id5, userName, __id6, nickname, __id7, header, __id8, value);

        String name = entity.name;
        int __id9 = name != null ? __ID_name : 0;
        String idc = entity.idc;
        int __id10 = idc != null ? __ID_idc : 0;
        String ill = entity.ill;
        int __id11 = ill != null ? __ID_ill : 0;
        String doc = entity.doc;
        int __id12 = doc != null ? __ID_doc : 0;

        collect400000(cursor, 0, 0,
                __id9, name, __id10, idc, __id11, ill, __id12, doc);

        String height = entity.height;
        int __id13 = height != null ? __ID_height : 0;
        String weight = entity.weight;
        int __id14 = weight != null ? __ID_weight : 0;
        String state = entity.state;
        int __id15 = state != null ? __ID_state : 0;

        // Passing entity.id lets an id of 0 receive a newly assigned id while a known id updates
        // that record. Zero ids and values fill the slots that this entity has no fields for.
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                __id13, height, __id14, weight, __id15, state, 0, null,
                __ID_side, entity.side, __ID_hand, entity.hand, 0, 0L,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        // Writing the id back means a later put of the same object updates it rather than
        // inserting a copy.
        entity.id = __assignedId;

        return __assignedId;
    }

    /**
     * Exposed as LoginModel_.__CURSOR_FACTORY, so ObjectBox builds this cursor with the
     * transaction and native handle it owns.
     */
    static final class Factory implements CursorFactory<LoginModel> {
        @Override
        public Cursor<LoginModel> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new LoginModelCursor(tx, cursor, boxStore);
        }
    }
}
