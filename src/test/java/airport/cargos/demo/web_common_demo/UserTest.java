/*
 * Drives the /userManager/user endpoints: adding accounts, and logging in and reading user info
 * through the returned token. It also covers fetching, listing and filtering users, editing real
 * name, password and role, and resetting and deleting accounts. Bad logins, tokens and ids must be
 * refused. Names carry a nanoTime prefix, so filtering by the prefix finds exactly this run's two
 * accounts, and addUser finds each new id by a name search.
 */
package airport.cargos.demo.web_common_demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.junit.jupiter.api.Test;

class UserTest extends RunningApp {
    final String prefix = "u" + System.nanoTime();

    int addUser(String name, String password) {
        JSONObject userInfo = new JSONObject(Map.of("username", name, "password", password, "role", "admin", "realName", "R " + name));
        assertEquals(200, post("/userManager/user/addUser", Map.of("userInfo", userInfo)).getIntValue("status"));
        JSONArray found = JSONArray.parseArray(http.getForObject("/userManager/user/findByName?username=" + name, String.class));
        // Takes the first match, relying on the unique prefixed name.
        return found.getJSONObject(0).getIntValue("id");
    }

    JSONObject login(String name, String password) {
        return post("/userManager/user/login", Map.of("username", name, "password", password));
    }

    JSONObject edit(String action, Map<String, Object> userInfo) {
        return post("/userManager/user/" + action, Map.of("userInfo", userInfo));
    }

    @Test
    void accountsAndLogins() {
        int first = addUser(prefix + "a", "secret1");
        int second = addUser(prefix + "b", "secret2");

        for (String name : new String[]{prefix + "a", prefix + "b"}) {
            // Passwords follow the name: the a account uses secret1, the b account secret2.
            String token = login(name, name.endsWith("a") ? "secret1" : "secret2").getJSONObject("data").getString("token");
            JSONObject info = get("/userManager/user/info?token=" + token);
            assertEquals(name, info.getJSONObject("data").getJSONObject("user_info").getString("username"));
            assertEquals("admin", info.getJSONObject("data").getString("role"));
            assertEquals(200, post("/userManager/user/logout", Map.of("token", token)).getIntValue("status"));
        }

        JSONObject user = post("/userManager/user/getUser", Map.of("userId", first)).getJSONObject("data");
        assertEquals(prefix + "a", user.getString("username"));
        assertNotNull(user.getString("createDate"));

        // The JSON query text goes through {…} placeholders, so the template encodes its braces
        // and quotes; empty userInfo with pageSize 1 returns one user.
        JSONObject paged = get("/userManager/user/getUserList?userInfo={u}&queryParams={q}", "{}", "{\"pageNum\":1,\"pageSize\":1}").getJSONObject("pageInfo");
        assertEquals(1, paged.getJSONArray("list").size());
        assertNotNull(paged.getJSONArray("list").getJSONObject(0).getString("createDate"));
        JSONObject byName = get("/userManager/user/getUserList?userInfo={u}&queryParams={q}", "{\"username\":\"" + prefix + "\"}", "{\"pageNum\":1,\"pageSize\":1}");
        // With a username filter, the list holds both accounts despite pageSize 1.
        assertEquals(2, byName.getJSONObject("pageInfo").getJSONArray("list").size());

        assertEquals(200, edit("editUser_realName", Map.of("id", first, "realName", "Renamed")).getIntValue("status"));
        assertEquals("Renamed", post("/userManager/user/getUser", Map.of("userId", first)).getJSONObject("data").getString("realName"));
        assertEquals(200, edit("editUser_password", Map.of("id", first, "password", "changed1")).getIntValue("status"));
        assertEquals(200, login(prefix + "a", "changed1").getIntValue("status"));

        // editUser changes the password only when it has 6 or more characters
        edit("editUser", Map.of("id", second, "realName", "B", "role", "user", "password", "short"));
        assertEquals(200, login(prefix + "b", "secret2").getIntValue("status"));
        assertEquals("user", post("/userManager/user/getUser", Map.of("userId", second)).getJSONObject("data").getString("role"));
        // longer1 has 7 characters and replaces the password.
        edit("editUser", Map.of("id", second, "realName", "B", "role", "user", "password", "longer1"));
        assertEquals(200, login(prefix + "b", "longer1").getIntValue("status"));

        // each reset gives its own password, in data, and no fixed one logs in
        String reset = post("/userManager/user/resetPassword", Map.of("userId", second)).getString("data");
        assertEquals(200, login(prefix + "b", reset).getIntValue("status"));
        // A failed login answers with HTTP 500, so the status code is read from postForEntity;
        // 123456 must not log in after a reset.
        assertEquals(500, http.postForEntity("/userManager/user/login", Map.of("username", prefix + "b", "password", "123456"), String.class).getStatusCodeValue());
        assertNotEquals(reset, post("/userManager/user/resetPassword", Map.of("userId", second)).getString("data"));

        assertEquals(200, post("/userManager/user/deleteUser", Map.of("userId", second)).getIntValue("status"));
        assertEquals(500, post("/userManager/user/getUser", Map.of("userId", second)).getIntValue("status"));
    }

    @Test
    void refusals() {
        int id = addUser(prefix + "c", "secret3");
        // A wrong password gives HTTP 500. A made-up token and a valid token with one character
        // added both fail verification, as in TokenUtils.decode.
        assertEquals(500, http.postForEntity("/userManager/user/login", Map.of("username", prefix + "c", "password", "wrong"), String.class).getStatusCodeValue());
        assertEquals(500, get("/userManager/user/info?token=made.up.token").getIntValue("status"));
        String token = login(prefix + "c", "secret3").getJSONObject("data").getString("token");
        assertEquals(500, get("/userManager/user/info?token=" + token + "x").getIntValue("status"));
        // The negated id names no user, so delete and reset both give status 500.
        assertEquals(500, post("/userManager/user/deleteUser", Map.of("userId", -id)).getIntValue("status"));
        assertEquals(500, post("/userManager/user/resetPassword", Map.of("userId", -id)).getIntValue("status"));
    }
}
