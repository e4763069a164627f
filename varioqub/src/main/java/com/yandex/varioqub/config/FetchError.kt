/*
 * The reason passed to OnFetchCompleteListener.onError when a fetch fails.
 */
package com.yandex.varioqub.config

enum class FetchError {
    IDENTIFIERS_NULL,
    REQUEST_THROTTLED,
    RESPONSE_PARSE_ERROR,
    EMPTY_RESULT
}
