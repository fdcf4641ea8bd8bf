/*
 * Turns bracket-tag markup into HTML and shows it in a TextView with tappable links.
 * markdownToHtml chains regex passes, each rewriting one tag kind such as bold, color or href into
 * HTML, and setMarkdownText renders the result with Html.fromHtml. handleUrlClicks works on the
 * text the view already holds, so it must be called after the text is set; it swaps each URLSpan
 * for a span that hands the URL to a callback. Every pass matches tags case-insensitively and
 * lazily, so the nearest closing tag ends each match.
 */
package com.valnonex.travelstoryssdk.extensions

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.valnonex.travelstoryssdk.R
import kotlin.text.Charsets

/**
 * The context is needed only to expand deep links; without it, the deep-link pass changes nothing.
 */
fun TextView.setMarkdownText(text: String, context: Context? = null) {

    val markedUpText = text.markdownToHtml(context)


    val htmlFormattedTextBytes = markedUpText.toByteArray()
    this.text = Html.fromHtml(htmlFormattedTextBytes.toString(Charsets.UTF_8), Html.FROM_HTML_MODE_LEGACY)

    // LinkMovementMethod makes the anchor spans produced by fromHtml respond to taps.
    movementMethod = LinkMovementMethod.getInstance()

}

fun TextView.handleUrlClicks(onClicked: ((String) -> Unit)? = null) {
    // valueOf reuses the text when it is already a SpannableStringBuilder and otherwise copies it
    // together with its spans.
    val spannableContent = SpannableStringBuilder.valueOf(text)
    val allSpans = spannableContent.getSpans(0, spannableContent.length, URLSpan::class.java)


    allSpans.forEach { urlSpan ->
        spannableContent.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClicked?.invoke(urlSpan.url)
            }
        }, spannableContent.getSpanStart(urlSpan), spannableContent.getSpanEnd(urlSpan), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Removing the URLSpan leaves only the new span on that range, so a tap reaches onClicked
        // instead of the default URL handling; with a null callback a tap does nothing.
        spannableContent.removeSpan(urlSpan)
    }
    text = spannableContent
    movementMethod = LinkMovementMethod.getInstance()
}

/**
 * The order matters. Line feeds become HTML line breaks first, so a tag spanning lines, like [b]A
 * then a newline then B[/b], still matches regexes whose dot stops at newlines. Mailto and
 * deep-link tags become anchors before replaceHref runs, so that pass sees only the remaining href
 * tags.
 */
fun String.markdownToHtml(context: Context?) = this
    .replaceLineFeed()
    .replaceItalic()
    .replaceMailTo()
    .replaceDeepLink(context)
    .replaceHref()
    .replaceColor()
    .replaceBold()
    .replaceUnderlined()
    .replaceBoldItalic()

private fun String.replaceDeepLink(context: Context?): String {
    context ?: return this

    val scheme = context.getString(R.string.deep_link_scheme)
    // Group 1 is the whole link: the scheme from resources, then ://, a host and one path segment.
    // Group 2 is the link text.
    val regex = "(?i)\\[href=(?<url>$scheme:\\/\\/.[a-zA-Z0-9-.]+\\/.[a-zA-Z0-9-]+)](?<text>.*?)\\[/href]".trimMargin()

    return regex.toRegex().replace(this) {
        "<a href=\"${it.groupValues[1]}\">${it.groupValues[2]}</a>"
    }
}

private fun String.replaceMailTo(): String {
    val regex = "(?i)\\[href=(?<url>mailto:[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+)](?<text>.*?)\\[/href]".trimMargin()
    return regex.toRegex().replace(this) {
        "<a href=\"${it.groupValues[1]}\">${it.groupValues[2]}</a>"
    }
}

private fun String.replaceHref(): String {
    // The scheme pattern is chosen when the whole string contains http anywhere, ignoring case;
    // otherwise the URL must begin with a dotted host such as example.com.
    val urlPattern = if(contains("http", ignoreCase = true) || contains("https")){
        "(http|ftp|https)://([\\w_-]+(?:(?:\\.[\\w_-]+)+))([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?"
    } else {
        "([\\w_-]+(?:(?:\\.[\\w_-]+)+))([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?"
    }
    val regex = "(?i)\\[href=(?<url>$urlPattern)](?<text>.*?)\\[/href]".trimMargin()

    // The link text is the last group in both patterns
    return regex.toRegex().replace(this) {
        when {
            it.groupValues.last().isEmpty() -> "<a href=\"${it.groupValues[1]}\">${it.groupValues[1]}</a>"
            else -> "<a href=\"${it.groupValues[1]}\">${it.groupValues.last()}</a>"
        }
    }
}

private fun String.replaceColor(): String {
    // The color value is copied as given into a style attribute, e.g. [color=#ff0000].
    val regex = "(?i)\\[color=(.*?)](.*?)\\[/color]"

    return regex.toRegex().replace(this) {
        "<span style=\"color: ${it.groupValues[1]}\">${it.groupValues[2]}</span>"
    }
}

private fun String.replaceTag(tag: String): String {
    // tag is placed unescaped into the pattern, so it must contain no regex metacharacters; b, i
    // and u contain none.
    val regex = "(?i)\\[$tag](.*?)\\[\\/$tag]"
    return regex.toRegex().replace(this) { "<$tag>${it.groupValues[1]}</$tag>" }
}

private fun String.replaceBold() = this.replaceTag("b")

private fun String.replaceItalic() = this.replaceTag("i")

private fun String.replaceUnderlined() = this.replaceTag("u")

private fun String.replaceBoldItalic(): String {
    // [n] produces italic wrapping bold, and this pass runs after the separate b and i passes.
    val regex = "(?i)\\[n](.*?)\\[/n]"
    return regex.toRegex().replace(this) { "<i><b>" + it.groupValues[1] + "</b></i>" }
}

private fun String.replaceLineFeed(): String = this
    .replace("\n", "<br>")
    .replace("\r", "<br>")
