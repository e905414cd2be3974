/*
 * Drives the categories screen through MainActivity over a fresh database: the empty state,
 * refusal of a blank name, two creations with their default colours, rename and recolour, and
 * deletion. Each UI step is checked against the stored categories read through categories(),
 * polled with waitUntil because saves land asynchronously.
 */
package dev.belvovik.eunomia.ui.categories

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.belvovik.eunomia.MainActivity
import dev.belvovik.eunomia.awaitNoText
import dev.belvovik.eunomia.awaitText
import dev.belvovik.eunomia.container
import dev.belvovik.eunomia.domain.model.CategoryColor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import dev.belvovik.eunomia.FreshDatabase
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CategoriesTest {
    @get:Rule(order = 0)
    val freshDatabase = FreshDatabase()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Blocks for the first list emitted by the repository, giving a snapshot of what is stored at
     * that moment.
     */
    private fun categories() = runBlocking { compose.container.categoryRepository.observeCategories().first() }

    /** J6: empty state, blank name refused, default colours, rename and recolour, delete. */
    @Test
    fun createEditAndDeleteCategories() {
        compose.onNodeWithText("Categories").performClick()
        compose.awaitText("No categories yet.")

        compose.onNodeWithContentDescription("Add category").performClick()
        compose.awaitText("New category")
        // Saving with the name field untouched shows the error and stores nothing.
        compose.onNodeWithText("Save").performClick()
        compose.awaitText("Enter a name")
        assertTrue(categories().isEmpty())
        compose.onNode(hasSetTextAction()).performTextInput("Work")
        compose.onNodeWithText("Save").performClick()
        compose.awaitText("Work")
        compose.waitUntil(10_000) { categories().size == 1 }
        // The first category gets BLUE by default and the second GREEN, since the editor proposes
        // the first colour not yet in use.
        assertEquals(CategoryColor.BLUE, categories().single().color)

        compose.onNodeWithContentDescription("Add category").performClick()
        compose.awaitText("New category")
        compose.onNode(hasSetTextAction()).performTextInput("Home")
        compose.onNodeWithText("Save").performClick()
        compose.waitUntil(10_000) { categories().size == 2 }
        assertEquals(CategoryColor.GREEN, categories().single { it.name == "Home" }.color)

        // awaitText returns the node, so tapping the list row opens the editor for Work.
        compose.awaitText("Work").performClick()
        compose.awaitText("Edit category")
        // Replacement clears the existing "Work" rather than appending to it.
        compose.onNode(hasSetTextAction()).performTextReplacement("Office")
        // Colour swatches are found by a content description equal to the enum entry's name.
        compose.onNodeWithContentDescription("PURPLE").performClick()
        compose.onNodeWithText("Save").performClick()
        compose.waitUntil(10_000) { categories().any { it.name == "Office" && it.color == CategoryColor.PURPLE } }

        compose.awaitText("Home").performClick()
        compose.awaitText("Edit category")
        compose.onNodeWithContentDescription("Delete category").performClick()
        // Waits until the deleted category's row has left the list before checking storage.
        compose.awaitNoText("Home")
        assertEquals(listOf("Office"), categories().map { it.name })
    }
}
