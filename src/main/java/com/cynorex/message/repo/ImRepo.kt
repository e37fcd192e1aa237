/*
 * Gives one user's messaging data an ObjectBox-backed repository, along with a process-wide cache
 * of repositories keyed by user id. Every write is wrapped in an action object and passed to one
 * BoxReducer. Each action carries this repository's shared Mutex. Reads either query the boxes
 * directly or reuse one prebuilt conversation query, which also backs the conversation LiveData. A
 * conversation's messages are observed by mapping a per-key conversation LiveData onto the first
 * matching conversation's messages.
 */
package com.cynorex.message.repo

import android.content.Context
import android.util.SparseArray
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.cynorex.message.entity.ConversationEntity
import com.cynorex.message.entity.ConversationEntity_
import com.cynorex.message.entity.MessageEntity
import com.cynorex.message.entity.MessageEntity_
import com.cynorex.message.entity.SearchEntity
import com.cynorex.message.repo.action.AddConversationAction
import com.cynorex.message.repo.action.AddSearchAction
import com.cynorex.message.repo.action.ClearMessageAction
import com.cynorex.message.repo.action.RemoveAllConversationAction
import com.cynorex.message.repo.action.RemoveConversationAction
import com.cynorex.message.repo.action.RemoveMessageAction
import com.cynorex.message.repo.action.UpdateMessageAction
import com.cynorex.message.repo.base.ConversationRepo
import io.objectbox.BoxStore
import io.objectbox.android.ObjectBoxLiveData
import io.objectbox.query.LazyList
import io.objectbox.query.Query
import java.io.File
import java.util.concurrent.ThreadFactory
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import lib.im.store.box.BoxStoreProvider
import lib.im.store.repo.base.BoxReducer
import lib.im.store.repo.base.MessageStore
import i.b.a.a.g_2 as NamedExecutors
import i.b.a.a.i_2 as NamedThread

class ImRepo(
  ctx: Context,
  userId: Int,
  startVersion: String
) : ConversationRepo, MessageStore {
  
  /**
   * The name is built from userId, so user 42 gets "Im_Repository_42". It becomes a segment of the
   * store path.
   */
  val name by lazy { "Im_Repository_$userId" }
  
  // One store per user and start version, kept under the app's files directory.
  val objectbox: BoxStore by lazy {
    BoxStoreProvider.builder().run {
      a(ctx)
      f(File(ctx.filesDir, "objectbox/${name}/${startVersion}"))
      b()
    }
  }
  
  /**
   * The same Mutex instance is handed to every action this repository dispatches.
   */
  private val mutex = Mutex()
  /**
   * Property initializers run in order, so this line forces the lazy objectbox. The store is
   * therefore opened when ImRepo is constructed, not on first use.
   */
  private val reducer = BoxReducer(objectbox)
  
  private val conversationQuery: Query<ConversationEntity>
  private val conversationLiveData: ObjectBoxLiveData<ConversationEntity>
  
  /**
   * This runs after mutex and reducer exist. The query is built once and reused by the LiveData,
   * findConversationsLazy, maxConversationIdBy and findAllConversations.
   */
  init {
    conversationQuery = objectbox
      .boxFor(ConversationEntity::class.java).run {
        query().run {
          q(ConversationEntity_.conversationSortKey)
          q(ConversationEntity_.updateTime)
          build()
        }
      }
    conversationLiveData = ObjectBoxLiveData(conversationQuery)
  }
  
  /**
   * distinctBy keeps the first entity per searchKey. Keys a, b, a dispatch only the first a and b.
   */
  override fun addSearches(vararg searchArray: SearchEntity) {
    reducer.dispatch(
      AddSearchAction(
        searchArray.distinctBy { it.searchKey },
        mutex
      )
    )
  }
  
  /**
   * As with searches, only the first entity for each conversationKey is dispatched.
   */
  override fun addConversations(vararg conversationArray: ConversationEntity) {
    reducer.dispatch(
      AddConversationAction(
        conversationArray.distinctBy { it.conversationKey },
        mutex
      )
    )
  }
  
  override val conversationsLiveData: LiveData<List<ConversationEntity>>
    get() = conversationLiveData
  
  fun removeAllConversations() {
    reducer.dispatch(
      RemoveAllConversationAction(
        mutex
      )
    )
  }
  
  fun removeConversation(conversationKey: String) {
    reducer.dispatch(
      RemoveConversationAction(
        conversationKey,
        mutex
      )
    )
  }
  
  fun findConversation(conversationKey: String): ConversationEntity? {
    return objectbox.boxFor(ConversationEntity::class.java)
      .run {
        query().run {
          h(ConversationEntity_.conversationKey, conversationKey)
          build().j()
        }
      }
  }
  
  fun findConversations(vararg conversationKey: String): List<ConversationEntity> {
    return objectbox.boxFor(ConversationEntity::class.java)
      .run {
        query().run {
          // The vararg is spread into a new array, so calling this with no keys passes an empty
          // array.
          `in`(ConversationEntity_.conversationKey, arrayOf(*conversationKey))
          build().find()
        }
      }
  }
  
  fun findConversationsLazy(): LazyList<ConversationEntity> {
    return conversationQuery.findLazy()
  }
  
  /**
   * Each call builds a new query and a new LiveData; nothing is cached per key.
   */
  fun observeConversation(conversationKey: String): LiveData<List<ConversationEntity>> {
    return objectbox.boxFor(ConversationEntity::class.java)
      .run {
        query().run {
          h(ConversationEntity_.conversationKey, conversationKey)
          ObjectBoxLiveData(build())
        }
      }
  }
  
  /**
   * Duplicates by messageId are dropped, and the earliest one in the argument list wins.
   */
  override fun updateMessages(vararg messages: MessageEntity) {
    reducer.dispatch(
      UpdateMessageAction(
        messages.distinctBy { it.messageId },
        mutex
      )
    )
  }
  
  /**
   * Message lists come from the observed conversation, so the mapper runs again on every emission
   * of that conversation query.
   */
  override fun observeMessages(conversationKey: String): LiveData<List<MessageEntity>> {
    return Transformations.map(
      observeConversation(conversationKey),
      MessagesMapper()
    )
  }
  
  fun removeMessage(messageId: Long) {
    reducer.dispatch(
      RemoveMessageAction(
        messageId,
        mutex
      )
    )
  }
  
  private class MessagesMapper :
    Function<List<ConversationEntity>, List<MessageEntity>> {
    override fun apply(input: List<ConversationEntity>): List<MessageEntity> {
      // Only the first conversation in the list is used. An empty list, or null messages, yields
      // an empty list.
      return input.firstOrNull()
        ?.messages
        ?.toList()
        ?: emptyList()
    }
  }
  
  fun clearMessages(conversationKey: String) {
    reducer.dispatch(
      ClearMessageAction(
        conversationKey,
        mutex
      )
    )
  }

  /**
   * This returns the conversationId of the entity with the largest selector value, not that value
   * itself. With (id 3, time 100) and (id 7, time 50) and a selector on time, it returns 3. On
   * ties the first such entity wins, and with no conversations the result is 0.
   */
  override fun maxConversationIdBy(selector: (ConversationEntity) -> Long): Long {
    return conversationQuery
      .find()
      .maxByOrNull {
        selector(it)
      }
      ?.conversationId ?: 0L
  }

  fun findAllConversations(): List<ConversationEntity> {
    return conversationQuery
      .find()
  }

  /**
   * A new query is built for each call. If nothing matches, firstOrNull gives null.
   */
  override fun findMessage(messageId: Long): MessageEntity? {
    return objectbox
      .boxFor(MessageEntity::class.java)
      .run {
        query().run {
          f(MessageEntity_.messageId, messageId)
          build()
        }
      }
      .find()
      .firstOrNull()
  }

  companion object {
    
    /**
     * Instances are keyed only by userId.
     */
    private val repos = SparseArray<ImRepo>()
    
    /**
     * A new factory object is created on each access; the dispatcher initializer reads it once.
     */
    private val DispatcherThreadFactory
      get() = object : ThreadFactory {
        override fun newThread(runnable: Runnable): Thread {
          return NamedThread(
            runnable,
            "deep-im-thread",
            "\u200bcom.cynorex.message.repo.ImRepo\$Companion\$IM_DISPATCHER\$1"
          )
        }
      }
    
    // Single background thread shared by all repositories.
    val dispatcher: ExecutorCoroutineDispatcher =
      NamedExecutors.newSingleThreadExecutor(
        DispatcherThreadFactory,
        "\u200bcom.cynorex.message.repo.ImRepo"
      ).run {
        asCoroutineDispatcher()
      }
    
    /**
     * After getInstance(ctx, 5, "v1"), a later getInstance(ctx, 5, "v2") returns the same
     * instance, still using the v1 store path and the first context.
     */
    fun getInstance(context: Context, userId: Int, startVersion: String): ImRepo {
      return repos.get(userId).let {
        // A repository is constructed and stored only when no instance exists yet for this userId.
        it ?: ImRepo(context, userId, startVersion).also {
          repos.put(userId, it)
        }
      }
    }
  
  }
  
}
