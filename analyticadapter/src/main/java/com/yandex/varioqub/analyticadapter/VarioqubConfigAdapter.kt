/*
 * Joins VarioqubConfigReporter and VarioqubConfigClientIdentifiersProvider into one type that a
 * single adapter implements.
 */
package com.yandex.varioqub.analyticadapter

interface VarioqubConfigAdapter : VarioqubConfigReporter, VarioqubConfigClientIdentifiersProvider
