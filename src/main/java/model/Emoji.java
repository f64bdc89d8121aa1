package model;

/**
 * One emoji of the rich text view: code is the drawable name, name the word shown in brackets.
 */
public class Emoji {
    private final String code;
    private final String name;

    public Emoji(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }
}
