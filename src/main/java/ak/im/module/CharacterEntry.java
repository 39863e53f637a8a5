/*
 * Mutable holder that pairs a character string with an integer id, read and written only through
 * plain getters and setters.
 */
package ak.im.module;

public class CharacterEntry {
    private String character;
    private int id;

    public String getCharacter() {
        return character;
    }
    public int getId() {
        return id;
    }

    public void setCharacter(String character) {
        this.character = character;
    }
    public void setId(int id) {
        this.id = id;
    }
}
