/*
 * Wraps the user DAO for the web layer, turning each write, lookup and login into a JSONObject
 * whose integer "status" is 200 on success and 500 on failure, with "message" holding "success", a
 * fixed text or the caught exception's message. userLogin issues a token from TokenUtils for the
 * matched user. loginInfo and logOut later decode that token back to a user id and check that the
 * user still exists. getUserList either looks users up by name or pages through all users with
 * PageHelper, and no state is kept between calls beyond the injected DAO and logger.
 */
package airport.cargos.demo.web_common_demo.service.impl;

import airport.cargos.demo.web_common_demo.dao.UserDao;
import airport.cargos.demo.web_common_demo.entity.User;
import airport.cargos.demo.web_common_demo.service.UserService;
import airport.cargos.demo.web_common_demo.util.TokenUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户service的实现类
 * 具体调用User dao的方法，实现数据库读、增、删、改等操作
 *
 */
@Service // 表示这个类是Service层的组件，Spring框架中管理的bean
public class UserServiceImpl implements UserService {
    @Autowired // 自动装配，注入UserDao对象
    UserDao userDao;

    Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public List<User> findAll() {
        return userDao.findAll();
    }

    /**
     * 新建用户
     * @param user user 实体
     */
    @Override
    public JSONObject saveUser(User user) {
        // Every mutating method has the same shape: run the DAO call and fill status 200, or on
        // any exception log its message and return status 500 with that message, so callers never
        // receive the exception itself.
        JSONObject result = new JSONObject();
        try {
            userDao.saveUser(user);
            result.put("status", 200);
            result.put("message", "success");
            return result;
        } catch (Exception e) {
            logger.error(e.getMessage());
            result.put("message", e.getMessage());
            result.put("status", 500);
            return result;
        }
    }
    @Override
    public JSONObject editUser_realName(String realName ,int id) {
        JSONObject result = new JSONObject();
        try {
            userDao.updateUser_realName(realName, id);
            result.put("status", 200);
            result.put("message", "success");
            return result;
        } catch (Exception e) {
            logger.error(e.getMessage());
            result.put("message", e.getMessage());
            result.put("status", 500);
            return result;
        }
    }
    @Override
    public JSONObject editUser_passWord(int id, String password) {
        JSONObject result = new JSONObject();
        try {
            userDao.updateUser_passWord(password, id);
            result.put("status", 200);
            result.put("message", "success");
            return result;
        } catch (Exception e) {
            logger.error(e.getMessage());
            result.put("message", e.getMessage());
            result.put("status", 500);
            return result;
        }
    }

    @Override
    public JSONObject editUser(String realName, String password, String role ,int id) {
        JSONObject result = new JSONObject();
        try {
            // Real name and role are always written first; the password is written by a second
            // call only when it is non-null and at least six characters, so "abc" or null leaves
            // the stored password unchanged while the other fields still update.
            userDao.updateUser(realName, role, id);
            if(password != null && password.length() >= 6){
                userDao.updateUser_passWord(password, id);
            }
            result.put("status", 200);
            result.put("message", "success");
            return result;
        } catch (Exception e) {
            logger.error(e.getMessage());
            result.put("message", e.getMessage());
            result.put("status", 500);
            return result;
        }
    }

    @Override
    public JSONObject deleteUser(Integer userId) {
        JSONObject result = new JSONObject();
        try {
            // Looking the user up before deleting lets a missing id be reported as status 500 with
            // its own message rather than a delete that affects nothing.
            User user = userDao.findById(userId);
            if(user == null){
                result.put("message", "不存在此id的用户");
                result.put("status", 500);
            }else {
                userDao.deleteUser(userId);
                result.put("status", 200);
                result.put("message", "success");
            }
            return result;
        } catch (Exception e) {
            logger.error(e.getMessage());
            result.put("message", e.getMessage());
            result.put("status", 500);
            return result;
        }
    }
    @Override
    public JSONObject findById(Integer userId){
        JSONObject result = new JSONObject();
        // A null id skips the DAO entirely and returns status 500 with no "message" key.
        if(userId != null){
            try {
                User user = userDao.findById(userId);
                if(user != null) {
                    result.put("data", user);
                    result.put("status", 200);
                    result.put("message", "success");
                }else {
                    result.put("status", 500);
                    result.put("message", "未找到对应id的用户");
                }
                return result;
            } catch (Exception e) {
                logger.error(e.getMessage());
                result.put("message", e.getMessage());
                result.put("status", 500);
                return result;
            }
        }else {
            result.put("status", 500);
            return result;
        }
    }

    @Override
    public List<User> findByName(String username) {
        return userDao.findByName(username);
    }

    @Override
    public int findTotal() {
        return userDao.findTotal();
    }

    @Override
    public JSONObject userLogin(String username, String password) {
        // The DAO receives both username and password, and any non-empty result counts as a
        // successful login; only the first row supplies the id, the returned user and the token.
        List<User> result = userDao.userLogin(username, password);
        JSONObject data = new JSONObject();
        JSONObject res = new JSONObject();
        if(!result.isEmpty()){
            int userId = result.get(0).getId();
            data.put("user", JSONObject.toJSON(result.get(0)));
            // 生成token
            String token = TokenUtils.encode(userId, username);
            data.put("token", token);
            data.put("message", "登录成功！");
            res.put("data", data);
            res.put("status", 200);
            res.put("message", "success");
            return res;
        }else {
            // A failed login returns only status 500, with no message or data.
            res.put("status", 500);
            return res;
        }
    }

    @Override
    public JSONObject loginInfo(String token) {
        JSONObject res = new JSONObject();
        if (token != null){
            int userId = TokenUtils.decode(token);
            JSONObject data = new JSONObject();
            // A decoded id of -1 is treated as no user, so the lookup is skipped and status 500 is
            // returned, the same as for a token whose user no longer exists.
            User user = userId != -1 ? userDao.findById(userId) : null;
            if(user != null){
                data.put("user_info", JSONObject.toJSON(user));
                data.put("role", user.getRole());
                res.put("data", data);
                res.put("status", 200);
                res.put("message", "success");
            }else {
                res.put("status", 500);
            }
            return res;
        }else{
            res.put("status", 500);
            return res;
        }
    }

    @Override
    public JSONObject logOut(String token) {
        JSONObject res = new JSONObject();
        if (token != null) {
            // Unlike loginInfo, the decoded id goes to findById without a -1 check; success only
            // means the token maps to an existing user, and nothing is removed or invalidated
            // here.
            int userId = TokenUtils.decode(token);
            User user = userDao.findById(userId);
            if (user != null) {
                res.put("status", 200);
                res.put("message", "success");
            } else {
                res.put("status", 500);
            }
            return res;
        } else {
            res.put("status", 500);
            return res;
        }
    }

    @Override
    public JSONObject getUserList(String userInfo, String queryParams) {
        // Both arguments are JSON strings: userInfo is read only for "username", and queryParams
        // for "pageNum" and "pageSize", which are unboxed to int.
        JSONObject queryParams_json = JSON.parseObject(queryParams);
        JSONObject userInfo_json = JSON.parseObject(userInfo);
        String username = (String) userInfo_json.get("username");
        int page_num = queryParams_json.getInteger("pageNum");
        int page_size = queryParams_json.getInteger("pageSize");
        JSONObject result = new JSONObject();
        // With a username the page numbers are ignored and every match goes into pageInfo.list, so
        // this result carries none of PageInfo's paging fields.
        if(username != null ){
            JSONObject l = new JSONObject();
            // 根据username查询
            try {
                List<User> user = userDao.findByName(username);
                l.put("list",user);
                result.put("pageInfo", l);
                result.put("status", 200);
                result.put("message", "success");
            } catch (Exception e) {
                result.put("status", 500);
                result.put("message", e.getMessage());
            }
        }else {
            // 分页查询
            PageHelper.startPage(page_num, page_size);
            // PageHelper.startPage applies only to the next query, so findAll must be the first
            // DAO call after it; PageInfo then reads the total and page counts from the returned
            // list.
            List<User> users = userDao.findAll();
            // 构建PageInfo对象
            PageInfo<User> pageInfo = new PageInfo<>(users);
            result.put("status", 200);
            result.put("message", "success");
            result.put("pageInfo", pageInfo);
        }
        return result;
    }

    @Override
    public JSONObject resetPassword(Integer id) {
        JSONObject result = new JSONObject();
        // 每次重置生成随机密码，通过 data 返回给管理员
        String new_password = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        if(id != null){
            try {
                User user = userDao.findById(id);
                if(user == null){
                    result.put("status", 500);
                    result.put("message", "未找到对应id用户");
                }else {
                    // The full user is loaded first so resetPassword receives the whole record
                    // with only the password changed.
                    user.setPassword(new_password);
                    userDao.resetPassword(user);
                    result.put("data", new_password);
                    result.put("status", 200);
                    result.put("message", "success");
                }
                return result;
            } catch (Exception e) {
                logger.error(e.getMessage());
                result.put("status", 500);
                result.put("message", e.getMessage());
                return result;
            }
        }
        result.put("message", "id为空");
        result.put("status", 500);
        return result;
    }

}
