/*
 * Carries an instruction id together with the same sentences and commands lists that
 * QuickCreateRequest holds. All three fields start null, and the setters store the given
 * references as they are, with no copy or check.
 */
package com.quavador.dca.quickInstruct.bean;

import java.util.List;

public class ResultBean {
    private String instructionId;
    private List<String> sentences;
    private List<String> commands;

    public List<String> getCommands() {
        return commands;
    }

    public String getInstructionId() {
        return instructionId;
    }

    public List<String> getSentences() {
        return sentences;
    }

    public void setCommands(List<String> commands) {
        this.commands = commands;
    }

    public void setInstructionId(String instructionId) {
        this.instructionId = instructionId;
    }

    public void setSentences(List<String> sentences) {
        this.sentences = sentences;
    }

    @Override
    public String toString() {
        return "ResultBean{" +
                "instructionId='" + instructionId + '\'' +
                ", sentences=" + sentences +
                ", commands=" + commands +
                '}';
    }
}
