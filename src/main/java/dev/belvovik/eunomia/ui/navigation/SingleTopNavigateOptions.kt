/*
 * Navigation options that reuse the top back-stack entry instead of adding a duplicate.
 */
package dev.belvovik.eunomia.ui.navigation

import androidx.navigation.NavOptionsBuilder

internal val SingleTopNavigateOptions: NavOptionsBuilder.() -> Unit = {
    launchSingleTop = true
}
