/*
 * A content-type function that returns null for every item passed in.
 */
package dev.belvovik.eunomia.ui.calendar

internal object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
