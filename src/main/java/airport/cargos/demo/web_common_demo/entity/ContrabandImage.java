/*
 * Holds one saved detection record with its original and boxed image paths; Lombok generates the
 * accessors, time comes from the database on insert, and timeMap carries only query bounds.
 */
package airport.cargos.demo.web_common_demo.entity;

import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ContrabandImage {
    private Integer id;
    // 违禁品名称
    private String name;
    // 地点
    private String place;
    // 视图
    private Integer view;
    // 原图路径
    private String originalImagePath;
    // 带检测框图片路径
    private String detectedImagePath;
    // 保存时间 yyyy-MM-dd HH:mm:ss，由数据库在插入时写入
    private String time;
    // 查询条件 startTime、endTime（毫秒），不存库
    private Map<String, String> timeMap;

    public ContrabandImage(String name, Integer view, String originalImagePath, String detectedImagePath) {
        this.name = name;
        this.view = view;
        this.originalImagePath = originalImagePath;
        this.detectedImagePath = detectedImagePath;
    }

    // 保存日期 yyyy-MM-dd，统计时按天分组
    public String getDateByTime() {
        // A null time, as on a record built with the four-argument constructor and not yet read
        // back, gives null instead of an exception; otherwise "yyyy-MM-dd HH:mm:ss" yields its
        // first ten characters, "yyyy-MM-dd".
        return time == null ? null : time.substring(0, 10);
    }
}
