/*
 * A key or content-type function that returns null for every item.
 */
package dev.belvovik.eunomia.ui.locations

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
