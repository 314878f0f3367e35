/*
 * A user account row with role, login name, password, real name and creation time, with accessors
 * generated by Lombok.
 */
package airport.cargos.demo.web_common_demo.entity;

import lombok.Data;

@Data
public class User {
    private Integer id;
    // 角色
    private String role;
    private String username;
    private String password;
    // 真实姓名
    private String realName;
    // 创建时间，对应 create_date 列
    private String createDate;
}
