/*
 * Aliases syncGroupState as a suspend syncOnResume extension on ChatGroupService.
 */
package com.galleza.soulmatch

import app.chatgroup.api.ChatGroupService

suspend fun ChatGroupService.syncOnResume() = syncGroupState()
