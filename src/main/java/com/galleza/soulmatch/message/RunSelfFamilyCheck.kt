/*
 * Wraps the chat group service's checkSelfFamily call in a private suspend extension.
 */
package com.galleza.soulmatch.message

import app.chatgroup.api.ChatGroupService

private suspend fun ChatGroupService.runSelfFamilyCheck() = checkSelfFamily()
