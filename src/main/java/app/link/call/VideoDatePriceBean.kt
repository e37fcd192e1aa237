/*
 * A Gson-mapped price entry with display text and an integer price. Equality compares text, then
 * price; two null texts are equal, and a null text hashes as 0.
 */
package app.link.call

import com.google.gson.annotations.SerializedName

class VideoDatePriceBean {
    @SerializedName("text")
    var text: String? = null

    @SerializedName("price")
    var price = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoDatePriceBean) return false

        if (text != other.text) return false
        return price == other.price
    }

    override fun hashCode(): Int {
        var result = text?.hashCode() ?: 0
        result = 31 * result + price
        return result
    }

    override fun toString(): String {
        return "VideoDatePriceBean(text=$text, price=$price)"
    }
}
