/*
 * Holds a nullable checked flag, defaulting to false, and an optional title.
 */
package app.model.data

class OptionItem(
    var checked: Boolean? = false,
    var title: String? = null
)
