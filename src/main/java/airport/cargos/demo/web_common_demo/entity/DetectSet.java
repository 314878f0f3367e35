/*
 * One detection entry: a contraband name grouped under a category, with a flag saying whether it
 * is detected.
 */
package airport.cargos.demo.web_common_demo.entity;

import lombok.Data;

@Data
public class DetectSet {
    private Integer id;
    // 类别名称
    private String categoryName;
    // 违禁品名称
    private String name;
    // 是否检测
    private Boolean status;
}
