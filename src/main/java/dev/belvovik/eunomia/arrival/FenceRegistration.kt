package dev.belvovik.eunomia.arrival

import dev.belvovik.eunomia.domain.location.ArrivalFence
import java.time.Instant

/**
 * The fences registered with [backend] since [fullyRegisteredAt], in the device [epoch] they were
 * registered in. [stale] forces the next reconcile to register the whole set again.
 */
data class FenceRegistration(
    val backend: GeofenceBackend,
    val epoch: String,
    val fullyRegisteredAt: Instant,
    val stale: Boolean = false,
    val fences: Map<String, RegisteredFence>,
)

data class RegisteredFence(val fence: ArrivalFence, val registeredAt: Instant)
