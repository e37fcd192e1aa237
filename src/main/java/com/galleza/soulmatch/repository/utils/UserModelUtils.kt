package com.galleza.soulmatch.repository.utils

import com.galleza.soulmatch.constellationOf
import com.galleza.soulmatch.repository.entity.UserModelEntity
import com.quavatro.ingkee.common.plugin.model.UserModel
import lib.app.core.util.ConstellationUtil
import java.util.concurrent.Executors

/** The local stores' worker: one thread, so their writes run in the order they were asked for. */
private val storeWorker = Executors.newSingleThreadExecutor { Thread(it, "user-store") }

/** Runs [block] on the stores' worker thread. */
fun runAsync(block: () -> Unit) {
    storeWorker.execute(block)
}

/** Runs [block] on the stores' worker thread (the strategies' name for [runAsync]). */
fun toModel(block: () -> Unit) = runAsync(block)

/** Runs [block] on the stores' worker thread (the family strategies' name for [runAsync]). */
fun executeBlock(block: () -> Unit) = runAsync(block)

/** This user as the local store keeps it, with age and constellation computed from the birth date. */
fun UserModel.toEntity(): UserModelEntity = UserModelEntity().also { entity ->
    entity.uid = id
    entity.nick = nick
    entity.portrait = portrait
    entity.gender = gender
    entity.hometown = hometown.orEmpty()
    entity.birth = birth
    if (birth.isNotBlank()) {
        entity.age = ConstellationUtil.getAge(ConstellationUtil.strToCalendar(birth))
        entity.constellation = constellationOf(ConstellationUtil.strToCalendar(birth))
    }
    entity.description = description
    entity.timbre = timbre
    entity.location = location.orEmpty()
    entity.official = official
    entity.authentication = authentication
    entity.authenticationPhoto = authenticationPhoto
    entity.vip = isVip
}

fun UserModel.toUserModelEntity(): UserModelEntity = toEntity()

/** User [this] as stored; a blank user when none is stored. */
fun Int.toUserModel(): UserModelEntity =
    com.galleza.soulmatch.repository.user.UserModelRepository.instance.get(this) ?: UserModelEntity().also { it.uid = this }

fun UserModelEntity.asUserModel(): UserModel = toModel()

/** Runs [block] on the stores' worker thread (the message fetch's name for [runAsync]). */
fun runModelTask(block: () -> Unit) = runAsync(block)
