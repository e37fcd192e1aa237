// Stand-in for ObjectBox's property converter interface (maps a field to its stored form).
package io.objectbox.converter

interface PropertyConverter<P, D> {
    fun convertToEntityProperty(databaseValue: D): P
    fun convertToDatabaseValue(entityProperty: P): D
}
