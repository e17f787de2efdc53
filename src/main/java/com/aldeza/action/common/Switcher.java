package com.aldeza.action.common;

public class Switcher {

	public static final boolean isDevelop = false;
	public static final boolean isReleaseService = true;
	/**是否打印日志*/
	public static final boolean printLog = true;
	/**是否打印httpRequest日志*/
	public static final boolean printHttpLog = false;
	private static final String http_protocol = "https://";
	private static final String mqtt_protocol = "tcp://";
	public static String base_url = "";
	public static String mqtt_url = "";
    /**当前使用的服务器下标**/
    private static int serverIndex = 1;
	public static String shop_base_url = "https://www.beta.example";
	private static final String[] servers = new String[]{"192.168.1.74:8140","192.168.1.52","api-app.alpha.example","192.168.1.188:8848"};

	static{
        // Replaces the initial index of 1, so servers[2] is the one used. An index outside 0 to 3
        // would throw during class loading.
        serverIndex = 2;
        base_url = http_protocol + servers[serverIndex];
        mqtt_url = "iot-app.alpha.example";
        mqtt_url = mqtt_protocol + mqtt_url + ":8883";
        // 设置：系统属性可把服务器地址指向本机（启动命令与测试使用）
        base_url = System.getProperty("aldeza.base_url", base_url);
        mqtt_url = System.getProperty("aldeza.mqtt_url", mqtt_url);
        shop_base_url = System.getProperty("aldeza.shop_base_url", shop_base_url);
	}
	
}
