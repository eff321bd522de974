/*
 * Looks up Code With Me texts by key from the messages.CodeWithMeCommonBundle resource.
 */
package com.intellij.cwm.plugin.common

import com.intellij.util.PropertiesBundle

object CodeWithMeCommonBundle : PropertiesBundle("messages.CodeWithMeCommonBundle")
