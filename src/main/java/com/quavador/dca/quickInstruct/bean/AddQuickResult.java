/*
 * Bean holding the new instruction's id; the accessors store and return it unchanged, and it is
 * null until set.
 */
package com.quavador.dca.quickInstruct.bean;

/**
 * 新增快捷指令的结果：新指令的 id。
 */
public class AddQuickResult {

    private String instructionId;

    public String getInstructionId() {
        return instructionId;
    }

    public void setInstructionId(String instructionId) {
        this.instructionId = instructionId;
    }
}
