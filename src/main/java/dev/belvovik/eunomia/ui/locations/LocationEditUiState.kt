package dev.belvovik.eunomia.ui.locations

import dev.belvovik.eunomia.domain.location.CoordinateParser
import dev.belvovik.eunomia.domain.location.GeoPoint
import dev.belvovik.eunomia.domain.model.SavedLocation

/**
 * Estado do editor de local: campos do formulário, progresso da busca de GPS e um
 * evento de "deu certo" pra navegação.
 */
data class LocationEditUiState(
    val isLoading: Boolean = true,
    /** Location carregado (edição) ou null (criação). */
    val originalLocation: SavedLocation? = null,
    val name: String = "",
    val nameError: Boolean = false,
    val coordinatesText: String = "",
    val coordinatesError: Boolean = false,
    val radiusMeters: Int = 150,
    val isLocating: Boolean = false,
    val fixFeedback: FixFeedback? = null,
    val isSaved: Boolean = false,
    /** Verdadeiro após excluir um local existente. */
    val isDeleted: Boolean = false,
) {
    /**
     * Edit mode is derived from originalLocation rather than stored, so it cannot drift from the
     * loaded data: a loaded SavedLocation means editing, and null means the form is creating a new
     * one.
     */
    val isEditing: Boolean get() = originalLocation != null

    /** Parse do campo de coordenadas; null enquanto o texto não é um par válido. */
    val point: GeoPoint? get() = CoordinateParser.parse(coordinatesText)
}
