/*
 * Defines the navigation routes. There are fixed routes, patterns whose braces declare arguments,
 * and builder functions that fill those arguments for navigating. Each pattern and its builders
 * share private base names and argument keys, so they stay in agreement. Path arguments are
 * required, while query arguments may be left out.
 */
package dev.belvovik.eunomia.ui.navigation

object EunomiaDestinations {
    const val TASK_LIST = "task_list"
    const val CALENDAR = "calendar"
    const val LOCATIONS = "locations"
    const val CATEGORY_LIST = "category_list"
    const val SIGN_IN = "sign_in"

    private const val TASK_DETAIL_ROUTE = "task_detail"
    const val TASK_DETAIL_ARG_TASK_ID = "taskId"
    /**
     * The argument is in the path, so it is required: taskDetailRoute("t1") fills this pattern as
     * "task_detail/t1".
     */
    const val TASK_DETAIL = "$TASK_DETAIL_ROUTE/{$TASK_DETAIL_ARG_TASK_ID}"

    fun taskDetailRoute(taskId: String): String = "$TASK_DETAIL_ROUTE/$taskId"

    private const val TASK_EDIT_ROUTE = "task_edit"
    const val TASK_EDIT_ARG_TASK_ID = "taskId"
    const val TASK_EDIT_ARG_PARENT_TASK_ID = "parentTaskId"
    const val TASK_EDIT_ARG_LOCATION_ID = "locationId"
    /**
     * Both arguments are optional query parameters. taskCreateRoute("p1") gives
     * "task_edit?parentTaskId=p1", taskEditRoute("t1") gives "task_edit?taskId=t1", and
     * taskCreateRoute() gives bare "task_edit". taskCreateRoute(locationId = "l1") presets the
     * new task's location: "task_edit?locationId=l1".
     */
    const val TASK_EDIT =
        "$TASK_EDIT_ROUTE?$TASK_EDIT_ARG_TASK_ID={$TASK_EDIT_ARG_TASK_ID}&$TASK_EDIT_ARG_PARENT_TASK_ID={$TASK_EDIT_ARG_PARENT_TASK_ID}&$TASK_EDIT_ARG_LOCATION_ID={$TASK_EDIT_ARG_LOCATION_ID}"

    /**
     * parentTaskId takes precedence over locationId: taskCreateRoute("p1", "l1") gives
     * "task_edit?parentTaskId=p1" and drops the location.
     */
    fun taskCreateRoute(parentTaskId: String? = null, locationId: String? = null): String =
        parentTaskId?.let { "$TASK_EDIT_ROUTE?$TASK_EDIT_ARG_PARENT_TASK_ID=$it" }
            ?: locationId?.let { "$TASK_EDIT_ROUTE?$TASK_EDIT_ARG_LOCATION_ID=$it" }
            ?: TASK_EDIT_ROUTE

    /**
     * Sets only taskId; parentTaskId and locationId stay absent.
     */
    fun taskEditRoute(taskId: String): String = "$TASK_EDIT_ROUTE?$TASK_EDIT_ARG_TASK_ID=$taskId"

    private const val LOCATION_EDIT_ROUTE = "location_edit"
    const val LOCATION_EDIT_ARG_LOCATION_ID = "locationId"
    /**
     * locationCreateRoute() returns bare "location_edit" with locationId absent, while
     * locationEditRoute("l1") gives "location_edit?locationId=l1".
     */
    const val LOCATION_EDIT =
        "$LOCATION_EDIT_ROUTE?$LOCATION_EDIT_ARG_LOCATION_ID={$LOCATION_EDIT_ARG_LOCATION_ID}"

    fun locationCreateRoute(): String = LOCATION_EDIT_ROUTE

    fun locationEditRoute(locationId: String): String =
        "$LOCATION_EDIT_ROUTE?$LOCATION_EDIT_ARG_LOCATION_ID=$locationId"

    private const val CATEGORY_EDIT_ROUTE = "category_edit"
    const val CATEGORY_EDIT_ARG_CATEGORY_ID = "categoryId"
    /**
     * Same shape as the location routes: categoryCreateRoute() omits categoryId, and
     * categoryEditRoute("c1") gives "category_edit?categoryId=c1".
     */
    const val CATEGORY_EDIT =
        "$CATEGORY_EDIT_ROUTE?$CATEGORY_EDIT_ARG_CATEGORY_ID={$CATEGORY_EDIT_ARG_CATEGORY_ID}"

    fun categoryCreateRoute(): String = CATEGORY_EDIT_ROUTE

    fun categoryEditRoute(categoryId: String): String =
        "$CATEGORY_EDIT_ROUTE?$CATEGORY_EDIT_ARG_CATEGORY_ID=$categoryId"
}
