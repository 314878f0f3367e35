/*
 * Maps the user table onto User objects through annotated MyBatis SQL, covering insert, per-field
 * updates, delete, lookups by id and by name, a row count and the credential check used at login.
 * None of the read queries selects the password column, so User objects loaded here always carry
 * no password.
 */
package airport.cargos.demo.web_common_demo.dao;

import airport.cargos.demo.web_common_demo.entity.User;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface UserDao {

    @Select("select id, role, username, realName, create_date from user")
    List<User> findAll();

    /**
     * id and create_date are not written; they are left to the table.
     */
    @Insert("insert into user(role,username,password,realName)values(#{role},#{username},#{password},#{realName})")
    void saveUser(User user);

    @Update("update user set realName=#{realName} where id=#{id}")
    void updateUser_realName(@Param("realName") String realName, @Param("id") Integer id);

    @Update("update user set password=#{password} where id=#{id}")
    void updateUser_passWord(@Param("password") String password, @Param("id") Integer id);

    /**
     * Changes realName and role only; the password is left untouched.
     */
    @Update("update user set realName=#{realName},role=#{role} where id=#{id}")
    void updateUser(@Param("realName") String realName, @Param("role") String role, @Param("id") Integer id);

    /**
     * Reads only the id and password properties of the given User.
     */
    @Update("update user set password=#{password} where id=#{id}")
    void resetPassword(User user);

    @Delete("delete from user where id=#{id}")
    void deleteUser(@Param("id") Integer id);

    @Select("select id, role, username, realName, create_date from user where id=#{id}")
    User findById(@Param("id") Integer id);

    /**
     * Substring match on the username, so "adm" finds both "admin" and "sysadmin"; unlike the
     * other reads, create_date is not selected.
     */
    @Select("select id, role, username, realName from user where username like concat('%', #{username}, '%')")
    List<User> findByName(String username);

    @Select("select count(*) from user")
    int findTotal();

    /**
     * Matches username and password exactly as stored, so the password must arrive in the form it
     * was saved in. No match gives an empty list, and repeated usernames could yield several rows.
     */
    @Select("SELECT id, role, username, realName, create_date FROM user WHERE username=#{username} AND password=#{password}")
    List<User> userLogin(@Param("username") String name, @Param("password") String password);
}
