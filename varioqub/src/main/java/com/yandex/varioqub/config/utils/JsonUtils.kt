/*
 * Converts ConfigValue objects to and from JSON text so a whole map can be stored as one string.
 * Each value is written as its own JSON string, nested inside an outer object keyed by config
 * name. Reading therefore decodes twice: first the outer object, then each entry's string through
 * configValueFromJsonString.
 */
package com.yandex.varioqub.config.utils

import com.yandex.varioqub.config.model.ConfigValue
import org.json.JSONObject

internal object JsonUtils {
    private const val VALUE_JSON_KEY = "value"
    private const val SOURCE_TYPE_JSON_KEY = "sourceType"
    private const val TEST_ID_JSON_KEY = "testId"

    fun configValueFromJsonString(jsonString: String?): ConfigValue? {
        // Null or empty input gives null instead of a parse error, while malformed JSON or a
        // missing key throws JSONException.
        if (jsonString.isNullOrEmpty()) {
            return null
        }

        val jsonValue: JSONObject = JSONObject(jsonString)
        return ConfigValue(
            jsonValue.getString(VALUE_JSON_KEY),
            jsonValue.getInt(SOURCE_TYPE_JSON_KEY),
            jsonValue.getLong(TEST_ID_JSON_KEY),
        )
    }

    fun configValuesMapToJsonString(values: Map<String, ConfigValue>): String {
        val jsonValues: JSONObject = JSONObject()
        for ((key, value) in values) {
            jsonValues.put(key, configValueToJsonString(value))
        }
        return jsonValues.toString()
    }

    fun jsonStringToConfigValuesMap(jsonString: String?): Map<String, ConfigValue> {
        // Null or empty input gives an empty map, so a missing stored string reads as having no
        // values.
        if (jsonString.isNullOrEmpty()) {
            return emptyMap()
        }

        val jsonValues: JSONObject = JSONObject(jsonString)

        val values: MutableMap<String, ConfigValue> = HashMap()
        for (key in jsonValues.keys()) {
            // Each stored entry must be a non-empty JSON string, because a null result fails this
            // cast with an exception.
            values[key] = configValueFromJsonString(jsonValues.getString(key)) as ConfigValue
        }
        return values
    }

    private fun configValueToJsonString(value: ConfigValue): String {
        val result: JSONObject = JSONObject()
        // The value is stored through asString, so it always reads back as a string regardless of
        // its original form.
        result.put(VALUE_JSON_KEY, value.asString())
        result.put(SOURCE_TYPE_JSON_KEY, value.getSourceType())
        result.put(TEST_ID_JSON_KEY, value.getTestId())

        return result.toString()
    }
}
