/*
 * Holds a request's sentences and commands lists. Both start null, the setters keep the given list
 * references without copying them, and toString prints both lists.
 */
package com.quavador.dca.quickInstruct.bean;

import java.util.List;

public class QuickCreateRequest {
    private List<String> sentences;
    private List<String> commands;

    public List<String> getCommands() {
        return commands;
    }

    public List<String> getSentences() {
        return sentences;
    }

    public void setCommands(List<String> commands) {
        this.commands = commands;
    }

    public void setSentences(List<String> sentences) {
        this.sentences = sentences;
    }

    @Override
    public String toString() {
        return "QuickCreateRequest{" +
                "sentences=" + sentences +
                ", commands=" + commands +
                '}';
    }
}
