package com.galleza.soulmatch.repository.entity

import com.galleza.soulmatch.util.getGson as jsonGson
import io.objectbox.converter.PropertyConverter

/**
 * ObjectBox property converter that stores TimelineContent as a JSON string and reads it back with
 * Gson.
 */
class TimelineContentConverter : PropertyConverter<TimelineContent?, String?> {

    override fun convertToDatabaseValue(entityProperty: TimelineContent?): String? {
        // A null property is stored as a null column, not as the JSON text "null".
        return if (entityProperty != null) jsonGson().toJson(entityProperty) else {
            null
        }
    }

    override fun convertToEntityProperty(databaseValue: String?): TimelineContent? {
        if (databaseValue == null) {
            return null
        }
        // Any parse failure, such as malformed or incompatible JSON, gives a null property instead
        // of throwing during the load.
        return try {
            jsonGson().fromJson(databaseValue, TimelineContent::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
