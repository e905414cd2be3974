package dev.belvovik.eunomia

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule(order = 0)
    val freshDatabase = FreshDatabase()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun launcherStartShowsTheEmptyTaskList() {
        compose.onNodeWithText("Eunomia").assertIsDisplayed()
        compose.onNodeWithText("No tasks yet. Add one with the + button.").assertIsDisplayed()
        compose.onNodeWithText("Sign in to sync").assertIsDisplayed()
        compose.onNodeWithContentDescription("Add task").assertIsDisplayed()
        // Notifications are not granted on a fresh install: the reliability banner says so.
        compose.onNodeWithText("Notifications are off.").assertIsDisplayed()
    }
}
