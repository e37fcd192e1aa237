/*
 * A Gson-mapped tag holding an id, a name and a count. Equality and hashing cover all three
 * fields, so two tags with the same id but different counts are not equal.
 */
package app.link.call

import com.google.gson.annotations.SerializedName

/**tag bean*/
class TagsBean {
    @SerializedName("id")
    var id = 0

    @SerializedName("name")
    var name: String? = null

    @SerializedName("count")
    var count = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TagsBean) return false
        return id == other.id && name == other.name && count == other.count
    }

    override fun hashCode(): Int {
        var result = id
        // A null name contributes 0 to the hash, which matches equals treating two null names as
        // equal.
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + count
        return result
    }

    override fun toString(): String {
        return "TagsBean(id=$id, name=$name, count=$count)"
    }
}
