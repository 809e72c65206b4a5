/*
 * Builds the ObjectBox model for the single LoginModel entity and returns a BoxStoreBuilder
 * registered with that entity's info. builder() calls getModel(), which records the last-used
 * entity, index and relation ids. It then lists every LoginModel property with its id and unique
 * id, and serializes the model to bytes.
 */
package com.health.remode.modle;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    /**
     * Each call builds a new model byte array and a new builder.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(LoginModel_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.lastEntityId(1, 5826131946259150153L);
        // Index and relation ids are 0 because the entity declares neither.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);
        buildEntityLoginModel(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityLoginModel(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("LoginModel");
        // lastPropertyId 24 is the highest property id in use, held by host.
        entityBuilder.id(1, 5826131946259150153L).lastPropertyId(24, 9190327126319275402L);
        entityBuilder.flags(1);

        // These property ids match the third argument of each Property in LoginModel_ and do not
        // follow field order: host is listed second but has id 24.
        entityBuilder.property("id", 6).id(1, 8058613941078820864L).flags(1);
        entityBuilder.property("host", 9).id(24, 9190327126319275402L);
        entityBuilder.property("authorization", 9).id(14, 8759146007531309877L);
        entityBuilder.property("token", 9).id(23, 8897763403922339590L);
        entityBuilder.property("phone", 9).id(3, 2841339308616916582L);
        entityBuilder.property("userName", 9).id(4, 3121406002449591760L);
        entityBuilder.property("nickname", 9).id(5, 5566993218166044076L);
        entityBuilder.property("header", 9).id(6, 808177793970404412L);
        entityBuilder.property("value", 9).id(9, 5957113015459038210L);
        entityBuilder.property("name", 9).id(13, 8251466021465235902L);
        entityBuilder.property("idc", 9).id(15, 3708937485978468242L);
        entityBuilder.property("ill", 9).id(16, 2763765234546669427L);
        entityBuilder.property("doc", 9).id(17, 4341908189785963701L);
        entityBuilder.property("height", 9).id(18, 6509015600518401454L);
        entityBuilder.property("weight", 9).id(19, 1419097232174715052L);
        entityBuilder.property("side", 5).id(20, 7805624428053466519L).flags(4);
        entityBuilder.property("hand", 5).id(21, 4702459316423841024L).flags(4);
        entityBuilder.property("state", 9).id(22, 8669778917803284803L);
        entityBuilder.entityDone();
    }
}
