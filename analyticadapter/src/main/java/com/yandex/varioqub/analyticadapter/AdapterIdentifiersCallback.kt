/*
 * Reports either an identifier string through onSuccess or an error string through onError.
 */
package com.yandex.varioqub.analyticadapter

interface AdapterIdentifiersCallback {

    fun onSuccess(identifier: String)

    fun onError(error: String)
}
