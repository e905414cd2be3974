/*
 * Converts sync records between local entities and remote DTOs in both directions. Outgoing pushes
 * carry each entity's baseVersion and editable fields, including deletedAt, but drop version,
 * updatedAt and dirty. Incoming server records become entities marked clean, with baseVersion set
 * to the server version.
 */
package dev.belvovik.eunomia.data.sync

import dev.belvovik.eunomia.data.local.CategoryEntity
import dev.belvovik.eunomia.data.local.LocationEntity
import dev.belvovik.eunomia.data.local.TaskEntity
import dev.belvovik.eunomia.data.remote.CategoryDto
import dev.belvovik.eunomia.data.remote.LocationDto
import dev.belvovik.eunomia.data.remote.SyncCategoryPushDto
import dev.belvovik.eunomia.data.remote.SyncLocationPushDto
import dev.belvovik.eunomia.data.remote.SyncTaskPushDto
import dev.belvovik.eunomia.data.remote.TaskDto

/**
 * Only baseVersion describes the version here. For example, an entity holding version 5 and
 * baseVersion 3 pushes 3.
 */
internal fun TaskEntity.toPushDto() = SyncTaskPushDto(
    id = id,
    baseVersion = baseVersion,
    title = title,
    notes = notes,
    categoryId = categoryId,
    dueDate = dueDate,
    recurrenceRule = recurrenceRule,
    completed = completed,
    priority = priority,
    parentTaskId = parentTaskId,
    locationId = locationId,
    deletedAt = deletedAt,
)

internal fun LocationEntity.toPushDto() = SyncLocationPushDto(
    id = id,
    baseVersion = baseVersion,
    name = name,
    latitude = latitude,
    longitude = longitude,
    radiusMeters = radiusMeters,
    deletedAt = deletedAt,
)

internal fun CategoryEntity.toPushDto() = SyncCategoryPushDto(
    id = id,
    baseVersion = baseVersion,
    name = name,
    color = color,
    deletedAt = deletedAt,
)

/**
 * A task pulled at version 7 is stored with version 7, baseVersion 7 and dirty false. A push made
 * before baseVersion changes then sends 7.
 */
internal fun TaskDto.toEntity() = TaskEntity(
    id = id,
    title = title,
    notes = notes,
    categoryId = categoryId,
    dueDate = dueDate,
    recurrenceRule = recurrenceRule,
    completed = completed,
    priority = priority,
    parentTaskId = parentTaskId,
    locationId = locationId,
    version = version,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    dirty = false,
    baseVersion = version,
)

/**
 * The clean-marking rule from the task mapping applies here too.
 */
internal fun CategoryDto.toEntity() = CategoryEntity(
    id = id,
    name = name,
    color = color,
    version = version,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    dirty = false,
    baseVersion = version,
)

internal fun LocationDto.toEntity() = LocationEntity(
    id = id,
    name = name,
    latitude = latitude,
    longitude = longitude,
    radiusMeters = radiusMeters,
    version = version,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    dirty = false,
    baseVersion = version,
)
