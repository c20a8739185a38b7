/*
 * Throwable whose message is errorMessage, which may be null.
 */
package com.lanterel.mishufresh.entity.exceptions

class NoNetworkException(val errorMessage: String?) : Throwable(errorMessage)
