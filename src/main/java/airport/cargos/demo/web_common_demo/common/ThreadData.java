package airport.cargos.demo.web_common_demo.common;

import airport.cargos.demo.web_common_demo.entity.DetectedResult;
import airport.cargos.demo.web_common_demo.entity.SystemConfig;

import java.io.File;
import java.io.FileReader;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

/**
 * Process-wide state shared by controllers and worker threads; fields start from the defaults
 * below and are overwritten from config.yaml when the class loads.
 */
public class ThreadData {

    // 队列容量
    public static final int capacity = 1;

    // 检测线程状态
    // 是否运行整个系统
    public static volatile boolean isRunning = false;

    // 停止标记
    public volatile static String STOP_FLAG = "0";
    public volatile static boolean STOP = false;

    // 设置线程安全的队列读取数据完成后放入的队列
    public volatile static BlockingQueue<DetectedResult> read_queue = new LinkedBlockingQueue<>(capacity);
    public volatile static BlockingDeque<DetectedResult> detect_queue = new LinkedBlockingDeque<>(capacity);
    public volatile static BlockingDeque<DetectedResult> draw_queue = new LinkedBlockingDeque<>(capacity);

    // 加锁，保证同步
    public static final Object object = new Object();

    // 当前帧数据
    public volatile static byte[] current_frame = null;

    // 当前的视图信息
     public volatile static int input_view = 2;
    // 输入类型
    public volatile static int input_type = 1;
    // 保存当前的布控点信息
    public volatile static int[][] cut_points = {
            {500, 500, 1000, 580},
            {500, 1180, 1000, 580}
    };
    // 保存当前的检测阈值信息
    public volatile static float threshold;
    // 保存当前的输入源信息
    public volatile static Object source;
    // 图片保存的路径
    public volatile static String image_path;
    // 视频保存的路径
    public volatile static String video_path;
    // 检测的url
    public volatile static String detect_url;
    // 合成的url
    public volatile static String synthesis_url;
    // 切图次数
    public volatile static int save_time;
    // 保存状态
    public volatile static boolean save_status;
    // 上次的标签列表容量
    public volatile static int last_labels = 10;
    // 显示比例
    public volatile static int scale = 2;
    // 帧率
    public volatile static int frame_rate = 10;
    // 采样率
    public volatile static int sample_rate = 1;
    // 视频保存时间
    public static volatile int video_save_time;
    // 图片保存时间
    public static volatile int image_save_time;
    // 自动删除开关
    public static volatile int auto_delete;

    /**
     * Must stay above the static block: static initialisers run in text order and load_config logs
     * through this field.
     */
    static Logger logger = LoggerFactory.getLogger(ThreadData.class);

    static {
        // Runs once, on first access to the class; later config changes need an explicit
        // load_config call.
        load_config();
    }

    // 加载配置文件并映射 config.yaml
    public static void load_config(){
        // Failures are only logged; fields set before the failure keep their new values, the rest
        // keep their defaults.
        try (FileReader reader = new FileReader(Common.config_path)) {
            Yaml cfg = new Yaml(new Constructor(SystemConfig.class));
            SystemConfig config = cfg.load(reader);
            logger.info(config.toString());

            input_view = config.getInput_view();
            cut_points = config.getPoints();
            // Status fields use 0 for on: detected_status 0 starts detection, save_status 0
            // enables saving.
            isRunning = config.getDetected_status() == 0;
            input_type = config.getInput_type();
            source = config.getSource();
            threshold = config.getThreshold();
            image_path = config.getImage_path();
            video_path = config.getVideo_path();
            detect_url = config.getDetect_url();
            synthesis_url = config.getSynthesis_url();
            save_time = config.getSave_time();
            save_status = config.getSave_status() == 0;
            last_labels = config.getLast_labels();
            scale = config.getScale();
            frame_rate = config.getFrame_rate();
            sample_rate = config.getSample_rate();
            video_save_time = config.getVideo_save_time();
            image_save_time = config.getImage_save_time();
            auto_delete = config.getAuto_delete();

            // Output directories are created up front; a null path throws here and is caught
            // below.
            File file1 = new File(image_path);
            if (!file1.exists()){
                file1.mkdirs();
            }
            File file2 = new File(video_path);
            if (!file2.exists()){
                file2.mkdirs();
            }
        } catch (Exception e) {
            logger.error(e.toString(),e);
        }
    }
}
