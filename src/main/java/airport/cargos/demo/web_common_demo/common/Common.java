package airport.cargos.demo.web_common_demo.common;

/**
 * 程序之中需要使用的常量
 */
public class Common {
    // USB摄像头ID
    public static final int USB_CAMERA = 0;
    // 视频ID
    public static final int VIDEO = 1;
    // 网络摄像头ID
    public static final int NETWORK_CAMERA = 2;

    // 配置文件路径
    public static final String config_path = "./config/config.yaml";
}
