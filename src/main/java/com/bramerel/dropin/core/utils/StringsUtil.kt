/*
 * Splits lists into fixed-size chunks and turns a small set of HTML tags (<p>, <i>, <u>, <strong>,
 * <a href=>) into a Compose AnnotatedString. applyHtmlTag picks a parser by the string's leading
 * tag. handlePTag cuts the text into paragraph blocks and passes each one to handleStyle.
 * handleStyle walks the characters, tracking bold, italic and underline flags, and hands each
 * anchor to handleLink. All parsers append to one shared AnnotatedString.Builder in document order
 * and return the link addresses they find beside the styled text.
 */
package com.bramerel.dropin.core.utils

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration

/**
 * Cuts the list into consecutive chunks of sectionSize, with the last chunk holding what is left;
 * 7 items with size 3 give index ranges 0–3, 3–6 and 6–7.
 */
fun <T> List<T>.splitBySize(sectionSize: Int): List<List<T>> {
    // An empty list returns no chunks before sectionSize is checked, so a zero size is not
    // rejected for it.
    if (isEmpty()) {
        return emptyList()
    }

    if (sectionSize <= 0) {
        throw IllegalArgumentException("sectionSize must > 0")
    }

    val result: MutableList<List<T>> = mutableListOf()

    // A size larger than the list returns the receiver itself as the only chunk.
    if (sectionSize > size) {
        result.add(this)
    } else {
        val count = size / sectionSize
        val remaining = size % sectionSize

        // A remainder adds one more pass (0..count instead of 0 until count) for the partial tail;
        // sectionSize equal to size gives count 1, remaining 0 and a single chunk.
        val range = if (remaining == 0) 0 until count else 0..count

        for (i in range) {
            val start = i * sectionSize
            var end = start + sectionSize
            // Only that extra tail pass can overshoot, and its end is cut to start + remaining,
            // for example 6 + 1 = 7.
            if (end > size) {
                end = start + remaining
            }
            result.add(subList(start, end))
        }
    }

    return result
}

private const val TAG = "StringsUtil"

/**
 * Opening and closing markers are matched literally; aTag's opening is only the prefix before the
 * address, because the address and '>' follow it.
 */
private val pTag = Pair("<p>", "</p>")
private val iTag = Pair("<i>", "</i>")
private val uTag = Pair("<u>", "</u>")
private val strongTag = Pair("<strong>", "</strong>")
private val aTag = Pair("<a href=", "</a>")

/**
 * applyHtmlTag
 *
 * 将信息文本中加上样式
 *
 * @receiver String
 * @return Pair<AnnotatedString, List<String>?>
 */
fun String.applyHtmlTag(): Pair<AnnotatedString, List<String>?> {
    "applyHtmlTag".logI(TAG)
    logI(TAG)
    val builder = AnnotatedString.Builder()

    var linkList: MutableList<String>? = null
    // Only the leading tag is checked: text that starts with anything else, including plain text,
    // gives an empty AnnotatedString and a null link list.
    when {
        startsWith(pTag.first) -> {
            linkList = handlePTag(builder, this)
        }

        // Strings starting with <i>, <u>, <strong> or <a href= all go to handleStyle, which
        // returns a non-null, possibly empty list whenever one of these opening tags is present.
        startsWith(iTag.first) -> {
            linkList = handleStyle(builder, this)
        }

        startsWith(uTag.first) -> {
            linkList = handleStyle(builder, this)
        }

        startsWith(strongTag.first) -> {
            linkList = handleStyle(builder, this)
        }

        startsWith(aTag.first) -> {
            linkList = handleStyle(builder, this)
        }
    }

    return Pair(builder.toAnnotatedString(), linkList)
}

/**
 * handlePTag
 *
 * 处理p标签的文本内容
 *
 * @param builder AnnotatedString.Builder
 * @param str String
 * @return MutableList<String>?
 */
private fun handlePTag(builder: AnnotatedString.Builder, str: String): MutableList<String>? {
    // Works on a copy that shrinks as each block is removed. Text outside the blocks is never
    // appended, so "<p>a</p><p>b</p>" builds "\na\n\nb\n".
    var text = str
    val list = mutableListOf<String>()

    // Each block pairs its opening tag with the first closing tag after it, or runs to the end of
    // the text when none follows, and is framed by newlines.
    while (text.contains(pTag.first)) {
        val startIndex = text.indexOf(pTag.first)
        val endIndex = text.indexOf(pTag.second, startIndex).takeIf { it >= 0 } ?: text.length

        builder.append("\n")
        val subStr = text.substring(startIndex + pTag.first.length, endIndex)

        val linkList = handleStyle(builder, subStr)
        if (linkList != null) {
            list.addAll(linkList)
        }

        builder.append("\n")
        // The cut is clamped to the text length because a block with no closing tag ends at
        // text.length, and adding the closing tag's length would overrun.
        text = text.removeRange(startIndex, minOf(endIndex + pTag.second.length, text.length)).toString()
    }

    // Returns null rather than an empty list when no links were collected.
    return if (list.isEmpty()) {
        null
    } else {
        list
    }
}

/**
 * handleStyle
 *
 * 处理p标签内的文本内容
 * 因为p标签可能含有<strong><i><u>这三种标签，所以要对不同样式分别做出不同的设置
 *
 * @param builder Builder
 * @param str String
 * @return MutableList<String>?
 */
private fun handleStyle(
    builder: AnnotatedString.Builder,
    str: String,
    isLink: Boolean = false
): MutableList<String>? {
    // With no opening tag present the text is appended unstyled and null is returned, so a lone
    // "</u>" stays in the output as literal text.
    if (!str.contains(uTag.first) && !str.contains(iTag.first) &&
        !str.contains(strongTag.first) && !str.contains(aTag.first)
    ) {
        builder.append(str)
        return null
    }

    // Flags stay set until their closing tag and are not counted, so two "<u>" followed by one
    // "</u>" turn underline off.
    var index = 0
    var isUnderline = false
    var isItalic = false
    var isBold = false

    val list = mutableListOf<String>()

    while (index < str.length) {
        if (str[index] == '<') {
            // <u> sets isUnderline, which appendChar renders as underline; <i> sets isItalic,
            // rendered italic; <strong> sets isBold, rendered bold.
            if (str.startsWith(uTag.first, index)) {
                isUnderline = true
                index += uTag.first.length
                continue
            } else if (str.startsWith(uTag.second, index)) {
                isUnderline = false
                index += uTag.second.length
                continue
            } else if (str.startsWith(iTag.first, index)) {
                isItalic = true
                index += iTag.first.length
                continue
            } else if (str.startsWith(iTag.second, index)) {
                isItalic = false
                index += iTag.second.length
                continue
            } else if (str.startsWith(strongTag.first, index)) {
                isBold = true
                index += strongTag.first.length
                continue
            } else if (str.startsWith(strongTag.second, index)) {
                isBold = false
                index += strongTag.second.length
                continue
            } else if (str.startsWith(aTag.first, index)) {
                // The anchor runs from here to the first "</a>" after index. That span, closing
                // tag included, goes to handleLink, and scanning resumes after it.
                val subStr = str.substring(index)
                val endIndex = subStr.indexOf(aTag.second) + index
                val linkStr = str.substring(index, endIndex + aTag.second.length)

                val linkList = handleLink(builder, linkStr)
                if (linkList != null) {
                    list.addAll(linkList)
                }

                index = endIndex + aTag.second.length
            } else {
                index = appendChar(str, index, isBold, isUnderline, isLink, isItalic, builder)
            }
        } else {
            index = appendChar(str, index, isBold, isUnderline, isLink, isItalic, builder)
        }
    }

    return list
}

/**
 * Appends the character at [index] with the current style and returns the next index.
 */
private fun appendChar(
    str: String,
    index: Int,
    isBold: Boolean,
    isUnderline: Boolean,
    isLink: Boolean,
    isItalic: Boolean,
    builder: AnnotatedString.Builder
): Int {
    var position = index
    val char = str[position]
    position++

    val weight = if (isBold) {
        FontWeight.Bold
    } else {
        null
    }
    val decoration = if (isUnderline || isLink) {
        TextDecoration.Underline
    } else {
        null
    }
    val style = if (isItalic) {
        FontStyle.Italic
    } else {
        null
    }
    val color = if (isLink) Color.Blue else Color.Unspecified
    val spanStyle = SpanStyle(
        color = color,
        fontWeight = weight,
        fontStyle = style,
        textDecoration = decoration
    )
    val styleIndex = builder.pushStyle(spanStyle)
    try {
        builder.append(char)
    } finally {
        // pop(styleIndex) closes exactly the span pushed above, even if append throws, and leaves
        // outer spans such as a link's string annotation open.
        builder.pop(styleIndex)
    }
    return position
}

/**
 * Applied to anchor text that has no inner formatting tag.
 */
val linkStyle = SpanStyle(
    color = Color.Blue,
    textDecoration = TextDecoration.Underline
)

/**
 * handleLink
 *
 * 处理p标签内的<a>标签, 此方法和handleStyle递归调用实现
 *
 * @param builder Builder
 * @param str String
 * @return MutableList<String>?
 */
private fun handleLink(builder: AnnotatedString.Builder, str: String): MutableList<String>? {
    // Expects str to be one anchor as cut out by handleStyle, for example <a href="ab">x</a>.
    var link = str
    if (!str.contains(aTag.first)) {
        return null
    }

    val linkList = mutableListOf<String>()

    while (link.contains(aTag.first)) {
        val start = aTag.first.length
        // The address lies between the "<a href=" prefix and the first '>', with double quotes
        // removed, so "\"ab\"" becomes ab.
        val end = str.indexOfFirst { it == '>' }
        val linkAddr = str.substring(start, end).replace("\"", "")

        linkList.add(linkAddr)

        // The text starts after that '>'. For <a href="ab">, at 12 + 1 = 13.
        val linkStartIndex = end + 1
        val linkEndIndex = link.indexOf(aTag.second)

        // 中间分两种情况,如果有其他标签就递归调用,如果没有就作为link注解使用
        val linkStr = link.substring(linkStartIndex, linkEndIndex)
        // Both branches wrap the text in a string annotation whose tag and value are the address,
        // so it can be looked up by offset. The formatted branch calls handleStyle with isLink
        // true, and clearing link ends the loop.
        if (linkStr.startsWith(uTag.first) || linkStr.startsWith(strongTag.first) || linkStr.startsWith(
                iTag.first
            )
        ) {
            builder.pushStringAnnotation(linkAddr, linkAddr)
            handleStyle(builder, linkStr, true)
            builder.pop()

            link = ""
        } else {
            builder.pushStringAnnotation(linkAddr, linkAddr)
            val index = builder.pushStyle(linkStyle)
            try {
                builder.append(linkStr)
            } finally {
                builder.pop(index)
            }
            builder.pop()

            // What remains is the anchor text plus "</a>", so the loop repeats only if that text
            // contains another "<a href=".
            link = link.substring(linkStartIndex, linkEndIndex + aTag.second.length)
        }
    }

    return if (linkList.isEmpty()) {
        null
    } else {
        linkList
    }
}

/**
 * Null becomes an empty string, and non-null values are returned unchanged.
 */
fun String?.beString(): String {
    return this ?: ""
}
