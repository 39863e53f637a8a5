/*
 * Compares a flavor name with the "flavor" system property; when the property is unset, only ""
 * matches.
 */
package ak.im.build.config

/**
 * The build's product flavor (the system property "flavor"; none by default): some customers'
 * builds read devices that others don't have.
 */
object FlavorHelper {
    @JvmStatic
    fun isFlavor(flavor: String): Boolean = flavor == System.getProperty("flavor", "")
}
