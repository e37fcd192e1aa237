package com.galleza.soulmatch.util

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * Colours every occurrence of each highlight word in text with the accent colour. Empty words
 * and a null list leave the text plain.
 */
fun analyzeHighlights(text: String, highlights: List<String>?): CharSequence {
    val spannable = SpannableString(text)
    highlights?.filter { it.isNotEmpty() }?.forEach { word ->
        var start = text.indexOf(word)
        while (start >= 0) {
            val end = start + word.length
            spannable.setSpan(ForegroundColorSpan(Color.parseColor("#FB376D")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(word, end)
        }
    }
    return spannable
}
