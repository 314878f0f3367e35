/*
 * Holds the system settings for input, detection region, threshold, detection and saving switches,
 * storage paths, service URLs and retention times, and Lombok generates its accessors. toHashMap
 * exports the input and detection subset as a map, and valueCheck tests the fields that subset
 * needs.
 */
package airport.cargos.demo.web_common_demo.entity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class SystemConfig {
    //输入类型
    private int input_type;
    //输入源
    private Object source;

    /**
     * valueCheck accepts only 1 or 2 here.
     */
    private int input_view;
    //多边形顶点
    private int[][] points;
    //阈值
    private float threshold;
    //查验状态
    private int detected_status;
    //存储状态
    private int save_status;
    //图片存储路径
    private String image_path;
    //视频存储路径
    private String video_path;
    //查验url
    private String detect_url;
    //图像合成url
    private String synthesis_url;
    //保存时长
    private int save_time;
    //上次标签
    private int last_labels;
    //伸缩比例
    private int scale;
    //帧率
    private int frame_rate;
    //采样率
    private int sample_rate;
    //视频保存时间
    private int video_save_time;
    //图像保存时间
    private int image_save_time;
    //自动删除
    private int auto_delete;

    /**
     * auto_delete is left out of this text. Arrays.toString prints each inner array of points by
     * its reference text, not its values.
     */
    @Override
    public String toString() {
        return "SystemConfig{" +
                "input_type=" + input_type +
                ", source=" + source +
                ", input_view=" + input_view +
                ", points=" + Arrays.toString(points) +
                ", threshold=" + threshold +
                ", detected_status=" + detected_status +
                ", save_status=" + save_status +
                ", image_path='" + image_path + '\'' +
                ", video_path='" + video_path + '\'' +
                ", detect_url='" + detect_url + '\'' +
                ", synthesis_url='" + synthesis_url + '\'' +
                ", save_time=" + save_time +
                ", last_labels=" + last_labels +
                ", scale=" + scale +
                ", frame_rate=" + frame_rate +
                ", sample_rate=" + sample_rate +
                ", video_save_time=" + video_save_time +
                ", image_save_time=" + image_save_time +
                '}';
    }

    /**
     * Only seven fields go in, with the two statuses stored under status1 and status2. The points
     * array goes in by reference, so changes made through the map reach this object.
     */
    public Map<String, Object> toHashMap() {
        Map<String, Object> configMap = new HashMap<>();
        configMap.put("input_type", this.input_type);
        configMap.put("source", this.source);
        configMap.put("input_view", this.input_view);
        configMap.put("points", this.points);
        configMap.put("threshold", this.threshold);
        configMap.put("status1", this.detected_status);
        configMap.put("status2", this.save_status);
        return configMap;
    }

    /**
     * For example, input_type 3 returns false; threshold and the other fields are not checked.
     */
    public boolean valueCheck() {
        return this.input_type >= 0 && this.input_type <= 2
                && this.input_view >= 1 && this.input_view <= 2
                && this.source != null && this.points != null;
    }
}
