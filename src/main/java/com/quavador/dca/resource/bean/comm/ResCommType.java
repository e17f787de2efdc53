/*
 * Maps each resource kind to its path segment; because three constants share one segment,
 * getType() alone cannot tell them apart, so code that needs the kind must keep the constant
 * itself.
 */
package com.quavador.dca.resource.bean.comm;

/**
 * 通用点播资源的类型。getType() is the {type} path segment of the resource endpoints.
 * XIANG_SHENG, XIAO_PIN and PING_SHU share the quyi segment; ResourceManager tells them apart by
 * the tags value (相声/小品/评书). Gson writes the constant names, which StringUtil.setSbcCommType
 * reads back, so no @SerializedName here.
 */
public enum ResCommType {
    STORY("story"),
    GUO_XUE("guoxue"),
    CHILD_SONG("childsong"),
    POETRY("poetry"),
    XIANG_SHENG("quyi"),
    XIAO_PIN("quyi"),
    PING_SHU("quyi");

    private final String type;

    ResCommType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
