/*
 * Receives the outcome of one fetch; Varioqub.fetchConfig also accepts null, meaning no listener.
 */
package com.yandex.varioqub.config

interface OnFetchCompleteListener {
    fun onSuccess()
    fun onError(message: String, error: FetchError)
}
