/*
 * Describes an uploaded video by stored path, name, description, uploader and upload time. The
 * four-argument constructor leaves id and upload_date null.
 */
package airport.cargos.demo.web_common_demo.entity;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class VideoModule {
    private Integer id;
    // 视频路径
    private String path;
    private String name;
    // 上传时间 yyyy-MM-dd HH:mm:ss
    private String upload_date;
    private String description;
    // 上传者
    private String user;

    public VideoModule(String name, String path, String description, String user) {
        this.name = name;
        this.path = path;
        this.description = description;
        this.user = user;
    }
}
