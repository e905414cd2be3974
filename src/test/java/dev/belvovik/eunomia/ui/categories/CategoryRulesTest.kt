/*
 * Checks CategoryEditViewModel directly against an InMemoryCategoryRepository, with no screen:
 * which colour a new category proposes, and how a blank name and an id missing from the repository
 * are handled. uiState.value is read straight after each call, with MainDispatcherRule in place
 * for the view model's coroutines.
 */
package dev.belvovik.eunomia.ui.categories

import dev.belvovik.eunomia.MainDispatcherRule
import dev.belvovik.eunomia.data.repository.InMemoryCategoryRepository
import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.CategoryColor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import androidx.test.ext.junit.runners.AndroidJUnit4

// Under Robolectric like the rest: android-all must never load outside its sandbox.
@RunWith(AndroidJUnit4::class)
class CategoryRulesTest {
    @get:Rule
    val main = MainDispatcherRule()

    private val repository = InMemoryCategoryRepository()

    @Test
    fun defaultColourIsTheFirstUnusedAndFallsBackToTheFirstWhenAllAreTaken() {
        // With BLUE and AMBER taken, the proposed colour is GREEN.
        runBlocking { repository.upsert(Category("1", "a", CategoryColor.BLUE)); repository.upsert(Category("2", "b", CategoryColor.AMBER)) }
        assertEquals(CategoryColor.GREEN, CategoryEditViewModel(repository, null).uiState.value.color)
        // Stores one category per CategoryColor entry so that no colour is left unused.
        runBlocking { CategoryColor.entries.forEachIndexed { i, color -> repository.upsert(Category("c$i", "c$i", color)) } }
        // With every colour taken, the proposal falls back to BLUE.
        assertEquals(CategoryColor.BLUE, CategoryEditViewModel(repository, null).uiState.value.color)
    }

    @Test
    fun blankNameIsRefusedAndUnknownIdStaysInCreateModeUnderThatId() {
        // "fresh" is not in the repository, so the editor starts in create mode yet keeps that id
        // for the save.
        val vm = CategoryEditViewModel(repository, "fresh")
        assertFalse(vm.uiState.value.isEditing)
        // A name of only spaces counts as blank: nameError is set and nothing is written.
        vm.updateName("  ")
        vm.save()
        assertTrue(vm.uiState.value.nameError)
        assertNull(runBlocking { repository.getCategory("fresh") })
        // Typing a real name clears the error, and the save then creates the category under
        // "fresh".
        vm.updateName("Errands")
        assertFalse(vm.uiState.value.nameError)
        vm.save()
        assertEquals("Errands", runBlocking { repository.getCategory("fresh") }?.name)
    }
}
