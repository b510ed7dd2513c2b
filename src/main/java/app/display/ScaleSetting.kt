/*
 * Holds a mutable display scale with an optional label and an on/off flag.
 */
package app.display

class ScaleSetting {

    var label: String?
    var enabled: Boolean
    var scale: Double

    constructor(label: String?, scale: Double?, enabled: Boolean) {
        this.label = label
        this.enabled = enabled
        // A null scale defaults to 1.0, so the stored scale is never null.
        this.scale = scale ?: 1.0
    }

    companion object

}
