/*
 * Sorts level numbers ascending, so smaller levels come first.
 */
package ak.im.modules.display_name

/**
 * Orders org levels from the root (0) down.
 */
class LevelComparator : Comparator<Int> {
    override fun compare(a: Int, b: Int): Int = a.compareTo(b)
}
