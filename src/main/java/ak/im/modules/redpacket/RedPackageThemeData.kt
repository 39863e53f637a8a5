/*
 * Every field has a default, which gives Kotlin a no-argument constructor for Gson to use.
 */
package ak.im.modules.redpacket

/**
 * A red packet's theme: its pictures by size (x0 the thumbnail).
 */
data class RedPackageThemeData(var id: String? = null, var url: ThemeUrl = ThemeUrl()) {
    data class ThemeUrl(var x0: String? = null)
}
