/*
 * Immutable value holding a stream's level, label and URL, set once in the constructor and read
 * through getters; nothing is checked, so either string may be null.
 */
package alvirix.ijkplayer;

/**
 * One playable stream of a video: its definition level, the label shown in the menu and its URL.
 */
public class Definition {
    private final int definition;
    private final String name;
    private final String path;

    public Definition(int definition, String name, String path) {
        this.definition = definition;
        this.name = name;
        this.path = path;
    }

    public int getDefinition() {
        return definition;
    }

    public String getDefinitionName() {
        return name;
    }

    public String getDefinitionPath() {
        return path;
    }
}
