/*
 * A Kotlin bean for a gallery folder; the paths start empty, the name null and the count 0.
 */
package ak.im.module

/**
 * A gallery folder: its path, name, first image and how many images it holds.
 */
class DirectoryInfo {
    var dir: String = ""
    var firstImagePath: String = ""
    var name: String? = null
    var count = 0
}
