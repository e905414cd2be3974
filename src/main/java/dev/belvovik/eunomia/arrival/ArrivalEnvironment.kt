package dev.belvovik.eunomia.arrival

/** Seam over the system state read by the arrival feature. */
interface ArrivalEnvironment {
    fun readiness(): ArrivalReadiness
    fun availableBackend(): GeofenceBackend
    /** Whether the platform proximity engine has a location source to work with. */
    fun platformEngineHasLocationSource(): Boolean
    /**
     * An opaque token. In the Android implementation it changes on reboot or app update.
     */
    fun epoch(): String
}
