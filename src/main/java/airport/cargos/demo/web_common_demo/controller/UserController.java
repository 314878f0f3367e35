/*
 * Exposes the user-management HTTP endpoints under /userManager/user, each one unpacking its
 * request into plain arguments and handing them to UserService, whose result is returned
 * unchanged. The add and edit endpoints read fields from a nested "userInfo" object in the JSON
 * body. The delete, get, login, logout and reset endpoints read top-level body keys, while
 * findByName, getUserList and info take query parameters instead. Only login touches the HTTP
 * response itself, copying the service's status into the response code.
 */
package airport.cargos.demo.web_common_demo.controller;

import airport.cargos.demo.web_common_demo.entity.User;
import airport.cargos.demo.web_common_demo.service.UserService;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping(path = "/userManager/user")
@RestController
@CrossOrigin(origins = "*")
public class UserController {

    @Autowired
    private UserService userService;

    Logger logger = LoggerFactory.getLogger(getClass());


    @RequestMapping("addUser")
    public JSONObject saveUser(@RequestBody JSONObject body) {
        // The body must wrap the fields in a "userInfo" object; without it userInfo is null and
        // the next getString throws NullPointerException, while a missing single field just
        // becomes a null property on the User.
        JSONObject userInfo = body.getJSONObject("userInfo");
        User user = new User();
        user.setPassword(userInfo.getString("password"));
        user.setUsername(userInfo.getString("username"));
        user.setRole(userInfo.getString("role"));
        user.setRealName(userInfo.getString("realName"));
        return userService.saveUser(user);
    }

    @RequestMapping("editUser_realName")
    public JSONObject updateUser_realName(@RequestBody JSONObject user) {
        JSONObject userInfo = user.getJSONObject("userInfo");
        String realName = userInfo.getString("realName");
        // getInteger yields an Integer, and unboxing it into int throws NullPointerException when
        // "id" is absent or null.
        int id = userInfo.getInteger("id");
        return userService.editUser_realName(realName, id);
    }

    @RequestMapping("editUser_password")
    public JSONObject updateUser_password(@RequestBody JSONObject user) {
        JSONObject userInfo = user.getJSONObject("userInfo");
        String password = userInfo.getString("password");
        int id = userInfo.getInteger("id");
        // The service takes id before password here, the reverse of the realName variant's
        // argument order.
        return userService.editUser_passWord(id,password);
    }

    @RequestMapping("editUser")
    public JSONObject updateUser(@RequestBody JSONObject user) {
        JSONObject userInfo = user.getJSONObject("userInfo");
        String realName = userInfo.getString("realName");
        String password = userInfo.getString("password");
        String role = userInfo.getString("role");
        int id = userInfo.getInteger("id");
        return userService.editUser(realName, password, role, id);
    }

    @RequestMapping("deleteUser")
    public JSONObject deleteUser(@RequestBody JSONObject body) {
        // userId is read as a string and parsed, so both 5 and "5" in the JSON give 5; a missing
        // or non-numeric value makes Integer.valueOf throw NumberFormatException.
        return userService.deleteUser(Integer.valueOf(body.getString("userId")));
    }

    @RequestMapping("getUser")
    public JSONObject findById(@RequestBody JSONObject body) {
        return userService.findById(Integer.valueOf(body.getString("userId")));
    }

    @RequestMapping("findByName")
    public List<User> findByName(@RequestParam String username) {
        // Returns the list itself rather than a JSONObject, so the response body is a bare JSON
        // array.
        return userService.findByName(username);
    }

    @RequestMapping("getUserList")
    public JSONObject getUserList(@RequestParam String userInfo, @RequestParam String queryParams) {
        // Both query parameters are passed on as raw strings; their format is decided by the
        // service.
        return userService.getUserList(userInfo, queryParams);
    }

    @RequestMapping("login")
    public JSONObject userLogin(@RequestBody JSONObject body, HttpServletResponse response) {
        // Only the username is logged, never the password.
        logger.info(body.getString("username"));
        JSONObject res = userService.userLogin(body.getString("username"), body.getString("password"));
        // The service result must carry an integer "status", which becomes the HTTP status: a
        // status of 401 makes the whole response 401, and a missing status throws while unboxing.
        response.setStatus(res.getInteger("status"));
        return res;
    }

    @RequestMapping("info")
    public JSONObject loginInfo(@RequestParam String token) {
        // The token comes from the query string here, whereas logout reads it from the JSON body.
        return userService.loginInfo(token);
    }

    @RequestMapping("logout")
    public JSONObject logOut(@RequestBody JSONObject body) {
        return userService.logOut(body.getString("token"));
    }

    @RequestMapping("resetPassword")
    public JSONObject resetPassword(@RequestBody JSONObject body) {
        // The Integer is passed without unboxing, so a missing userId reaches the service as null
        // instead of failing here.
        return userService.resetPassword(body.getInteger("userId"));
    }

}
