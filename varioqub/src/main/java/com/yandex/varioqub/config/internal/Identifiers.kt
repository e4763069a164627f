/*
 * Pairs a user id with a device id; the constructor takes userId first.
 */
package com.yandex.varioqub.config.internal

class Identifiers(val userId: String, val deviceId: String)
