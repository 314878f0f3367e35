/*
 * Declares user management and session operations over User entities. Most methods answer with a
 * JSONObject. findAll and findByName return entity lists directly, and findTotal returns a bare
 * count, so callers of those three get no status or message. Login info and logout are keyed by a
 * token string.
 */
package airport.cargos.demo.web_common_demo.service;

import airport.cargos.demo.web_common_demo.entity.User;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Service;

@Service
public interface UserService {
    List<User> findAll();
    JSONObject saveUser(User user);
    JSONObject deleteUser(@Param("id") Integer id);
    JSONObject findById(@Param("id") Integer id);
    List<User> findByName(String name);

    int findTotal();

    JSONObject userLogin(String username, String password);
    public JSONObject loginInfo(String token);
    public JSONObject logOut(String token);
    public JSONObject getUserList(String userInfo, String queryParams);
    public JSONObject resetPassword(Integer id);
    public JSONObject editUser_realName(String realName, int id);
    public JSONObject editUser_passWord(int id, String password);
    public JSONObject editUser(String realName, String password, String role, int id);
}
