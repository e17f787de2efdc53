/*
 * Lists the page kinds that WebViewFragment.loadUrlForType can build. Each carries a Chinese
 * display name, which getName and toString return.
 */
package com.quavador.dca.web;

public enum WebType {

    SMARTHOME("智能家居"),SMARTHOME_DEVICE_LIST("智能家居设备列表"), DIALOG_MESSGAE("对话日志"), SKILL_STORE("技能商店"),PRODUCT_SKILL("产品内置技能"),
    SKILL_TEST("智能家居真机测试");

    private String displayName;

    WebType(String name) {
        displayName = name;
    }

    public String getName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "WebType{" +
                "name='" + displayName + '\'' +
                '}';
    }
}
