/*
 * Builds default config values from an XML resource made of entry elements, each holding key and
 * value children, into a map that keeps insertion order. A pull parser walks the events and
 * remembers the most recently opened tag, so text can be routed to the key or value buffer. Each
 * closing entry tag then commits the pair as an in-app default.
 */
package com.yandex.varioqub.config.utils

import android.content.Context
import androidx.annotation.XmlRes
import com.yandex.varioqub.config.model.ConfigValue
import org.xmlpull.v1.XmlPullParser

internal object XmlParser {
    private const val ENTRY_KEY = "key"
    private const val ENTRY_VALUE = "value"
    private const val ENTRY_TAG = "entry"

    fun parseDefaultConfigValuesFromXml(context: Context?, @XmlRes resourceId: Int): Map<String, ConfigValue> {
        val result = LinkedHashMap<String, ConfigValue>()

        // A null context or null resources gives an empty map instead of an error.
        if (context == null) {
            return result
        }

        if (context.resources == null) {
            return result
        }

        val parser = context.resources.getXml(resourceId)

        var tag: String = ""
        var configKey: String = ""
        var configValue: String = ""
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.TEXT -> {
                        // Text is captured only when the last start tag was key or value.
                        // Whitespace after a closing tag is ignored because tag is reset at every
                        // end tag.
                        if (tag == ENTRY_KEY) {
                            configKey = parser.text
                        } else if (tag == ENTRY_VALUE) {
                            configValue = parser.text
                        }
                    }

                    XmlPullParser.START_TAG -> tag = parser.name

                    XmlPullParser.END_TAG -> {
                        if (parser.name == ENTRY_TAG) {
                            // Entries with an empty key or value are skipped. A repeated key
                            // keeps its last value. Both are cleared, so no entry reuses the
                            // previous one's.
                            if (configKey.isNotEmpty()) {
                                if (configValue.isNotEmpty()) {
                                    result[configKey] = ConfigValue.createInappDefault(configValue)
                                }
                            }
                            configKey = ""
                            configValue = ""
                        }
                        tag = ""
                    }

                    else -> {}
                }
            }
        } finally {
            // The parser is closed even if parsing throws, and the exception still propagates to
            // the caller.
            parser.close()
        }
        return result
    }
}
