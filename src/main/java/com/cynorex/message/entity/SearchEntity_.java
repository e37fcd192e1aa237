/*
 * Describes the SearchEntity type to the ObjectBox store. It holds a fixed entity id and name,
 * three properties (id, messageId and content), a cursor factory and an id getter, all built once
 * as static constants. The EntityInfo overrides hand these constants out. Each Property refers to
 * __INSTANCE, which is declared above the properties so that it is created before them in static
 * initialization order.
 */
package com.cynorex.message.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class SearchEntity_ implements EntityInfo<SearchEntity> {

public static final String __DB_NAME = "SearchEntity";

public static final int __ENTITY_ID = 4;

public static final String __ENTITY_NAME = "SearchEntity";

public static final Class<SearchEntity> __ENTITY_CLASS = SearchEntity.class;

public static final CursorFactory<SearchEntity> __CURSOR_FACTORY = new SearchEntityCursor.Factory();

@Internal
public static final SearchEntityIdGetter __ID_GETTER = new SearchEntityIdGetter();

public final static SearchEntity_ __INSTANCE = new SearchEntity_();

/**
 * Ordinal 0 and property id 1, and the true flag marks this as the primary key; its place in
 * __ALL_PROPERTIES has to match its ordinal.
 */
public final static Property<SearchEntity> id =
    new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

public final static Property<SearchEntity> messageId =
    new Property<>(__INSTANCE, 1, 2, long.class, "messageId");

public final static Property<SearchEntity> content =
    new Property<>(__INSTANCE, 2, 3, String.class, "content");

@SuppressWarnings("unchecked")
public final static Property<SearchEntity>[] __ALL_PROPERTIES = new Property[]{
    id,
    messageId,
    content
    };

public final static Property<SearchEntity> __ID_PROPERTY = id;

@Override
public Property<SearchEntity>[] getAllProperties() {
return __ALL_PROPERTIES;
}

@Override
public Property<SearchEntity> getIdProperty() {
return __ID_PROPERTY;
}

@Override
public CursorFactory<SearchEntity> getCursorFactory() {
return __CURSOR_FACTORY;
}

@Override
public IdGetter<SearchEntity> getIdGetter() {
    return __ID_GETTER;
}

@Override
public String getDbName() {
    return __DB_NAME;
}

@Override
public Class<SearchEntity> getEntityClass() {
    return __ENTITY_CLASS;
}

@Override
public String getEntityName() {
    return __ENTITY_NAME;
}

@Override
public int getEntityId() {
    // Returns the literal 4 instead of __ENTITY_ID, so both must be changed together.
    return 4;
}

@Internal
public static final class SearchEntityIdGetter implements IdGetter<SearchEntity> {
        @Override
        public long getId(SearchEntity object) {
            // Reads the id straight from the entity; a null object throws NullPointerException.
            return object.getId();
        }
    }
}
