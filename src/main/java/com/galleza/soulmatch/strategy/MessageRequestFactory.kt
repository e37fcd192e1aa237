/*
 * Builds a deferred fetch of one user's messages for a version and direction, as a callable that
 * starts the request Job. A non-empty reply is parsed, handed to successBack, written into the
 * synced conversation and indexed for search, then IDLE is reported. Empty replies, failures and
 * exceptions report NETWORK_ERROR.
 */
package com.galleza.soulmatch.strategy

import com.galleza.soulmatch.ImCenter
import com.galleza.soulmatch.StrategyStatus
import com.galleza.soulmatch.bean.ConversationContactType
import com.galleza.soulmatch.bean.MessageBean
import com.galleza.soulmatch.bean.MessageType
import com.galleza.soulmatch.http.ApiV2MessageFetchBean
import com.galleza.soulmatch.http.ApiV2MessageFetchParam
import com.galleza.soulmatch.http.MessageFetchType
import com.galleza.soulmatch.repository.utils.runModelTask
import com.cynorex.network.RetrofitManager
import common.im.core.convert.MessageConverters
import common.im.core.api.MessageApi
import common.data.local.db.repository.MessageRepository
import kotlinx.coroutines.Job

object MessageRequestFactory : (Int,
    MessageRepository,
    Long,
    MessageFetchType,
    ((StrategyStatus) -> Unit)?,
    ((List<MessageBean>) -> Unit)?) -> () -> Job {
    override fun invoke(
        userId: Int,
        repo: MessageRepository,
        versionId: Long,
        fetchType: MessageFetchType,
        strategyCallback: ((StrategyStatus) -> Unit)?,
        successBack: ((List<MessageBean>) -> Unit)?
    ): () -> Job {
        return {
            RetrofitManager.instance.request<MessageApi, ApiV2MessageFetchBean>({
                fetchMessages(
                    ApiV2MessageFetchParam(
                        userId,
                        versionId,
                        fetchType.value,
                        ConversationContactType.NORMAL.value
                    )
                )
            }, { result ->
                if (result.msgs.isEmpty()) {
                    // An empty msgs list gets the same NETWORK_ERROR status as the failure
                    // callbacks, and nothing is synced or indexed.
                    strategyCallback?.invoke(StrategyStatus.NETWORK_ERROR)
                } else {
                    val msgs = result.msgs.map { MessageConverters.parseMessage(it) }
                    successBack?.invoke(msgs)

                    val messageEntities = msgs.map {
                        MessageConverters.toMessageEntity(it)
                    }

                    // The conversation's stored messages are swapped for this batch rather than
                    // merged, so entries from earlier fetches are dropped from it.
                    ImCenter.instance.syncMessages(userId) { conversation ->
                        conversation.messages.removeAll { msg->
                            msg.msgId != -userId // keeps only the entry whose id is -userId
                        }
                        conversation.messages.addAll(messageEntities)

                        // Only forward fetches move the conversation preview. For example, with
                        // sort keys 3, 5 and 7, where 7 is a tips message and 5 is deleted, the
                        // message with key 3 becomes lastMessage and the conversation's sortKey
                        // takes its updateTime.
                        if (fetchType == MessageFetchType.FORWORD) {
                            msgs.sortedBy { msg->
                                msg.sortKey
                            }.findLast {
                                !it.isDel && it.type != MessageType.TIPS.value
                            }?.also { lastBean ->
                                val originEntity = messageEntities.first { entity->
                                    entity.msgId == lastBean.msgId
                                }
                                conversation.lastMessage.target = originEntity
                                conversation.sortKey = lastBean.updateTime
                            }
                        }
                        true
                    }

                    // Beans that toSearchEntity maps to null are skipped, and the rest are
                    // inserted in one insertAll call inside runModelTask.
                    runModelTask {
                        val list = msgs.mapNotNull {
                            MessageConverters.toSearchEntity(it)
                        }.toTypedArray()
                        repo.insertAll(*list)
                    }

                    // IDLE is sent once the sync block has run and the search insert has been
                    // handed to runModelTask.
                    strategyCallback?.invoke(StrategyStatus.IDLE)
                }
            }, {
                // The isSuccess check below counts only errorCode 0 as success, and both this
                // handler and the exception handler report NETWORK_ERROR.
                strategyCallback?.invoke(StrategyStatus.NETWORK_ERROR)
            }, exception = {
                strategyCallback?.invoke(StrategyStatus.NETWORK_ERROR)
            }, isSuccess = {
                it.errorCode == 0
            })
        }
    }
}
