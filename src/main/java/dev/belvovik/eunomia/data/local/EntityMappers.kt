/*
 * Translates between Room entities and domain models for tasks, categories and saved locations,
 * field by field. Priority and color are stored as string tokens and become enums in the domain
 * through fromApiToken and apiToken. None of the toEntity mappers pass dirty or baseVersion.
 */
package dev.belvovik.eunomia.data.local

import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.CategoryColor
import dev.belvovik.eunomia.domain.model.SavedLocation
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.domain.model.TaskPriority

fun TaskEntity.toDomain(): Task = Task(
    id = id,
    title = title,
    notes = notes,
    categoryId = categoryId,
    dueDate = dueDate,
    recurrenceRule = recurrenceRule,
    completed = completed,
    priority = TaskPriority.fromApiToken(priority),
    parentTaskId = parentTaskId,
    locationId = locationId,
    version = version,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
)

fun Task.toEntity(): TaskEntity = TaskEntity(
    id = id,
    title = title,
    notes = notes,
    categoryId = categoryId,
    dueDate = dueDate,
    recurrenceRule = recurrenceRule,
    completed = completed,
    priority = priority.apiToken,
    parentTaskId = parentTaskId,
    locationId = locationId,
    version = version,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
)

fun CategoryEntity.toDomain(): Category = Category(
    id = id,
    name = name,
    color = CategoryColor.fromApiToken(color),
    version = version,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
)

/**
 * dirty and baseVersion fall back to the CategoryEntity defaults, so the result is dirty with base
 * version 0, and a row upserted from it is returned by getDirty.
 */
fun Category.toEntity(): CategoryEntity = CategoryEntity(
    id = id,
    name = name,
    color = color.apiToken,
    version = version,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
)

fun LocationEntity.toDomain(): SavedLocation = SavedLocation(
    id = id,
    name = name,
    latitude = latitude,
    longitude = longitude,
    radiusMeters = radiusMeters,
    version = version,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
)

/**
 * Likewise takes dirty = true and baseVersion = 0 from the LocationEntity defaults.
 */
fun SavedLocation.toEntity(): LocationEntity = LocationEntity(
    id = id,
    name = name,
    latitude = latitude,
    longitude = longitude,
    radiusMeters = radiusMeters,
    version = version,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
)
