/*
 * Maps the videopath table, whose rows pair a stored file path with a name, description, uploading
 * user and upload_date, onto VideoModule objects through annotated MyBatis SQL. The finders cover
 * combinations of name and date filtering, with dates passed as strings and compared or
 * pattern-matched against upload_date by the database. findPathById and findTimeById each read one
 * column for one id and return null when the id has no row.
 */
package airport.cargos.demo.web_common_demo.dao;

import airport.cargos.demo.web_common_demo.entity.VideoModule;

import java.sql.Timestamp;
import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface VideoModuleDao {

    @Select("select path from videopath where id=#{id}")
    String findPathById(@Param("id") int id);

    @Select("select id,path,name,upload_date,description,user from videopath order by upload_date desc")
    List<VideoModule> findAll();

    @Select("select id,path,name,upload_date,description,user from videopath where name like concat('%', #{name}, '%')")
    List<VideoModule> findByName(@Param("name") String name);

    /**
     * Half-open range: startDate is included and endDate excluded, so the start of one day through
     * the start of the next selects exactly that day.
     */
    @Select("select * from videopath where upload_date>=#{startDate} and upload_date<#{endDate} order by upload_date desc")
    List<VideoModule> findByDate(@Param("startDate") String startDate, @Param("endDate") String endDate);

    /**
     * Matches any upload_date whose text contains startDate, so a full day picks that day's rows
     * and a shorter prefix such as year and month picks the whole month.
     */
    @Select("select * from videopath WHERE upload_date like concat('%', #{startDate}, '%')")
    List<VideoModule> findByOneDate(@Param("startDate") String startDate);

    /**
     * Here the name must match exactly, unlike the substring match in findByName and findByAll.
     */
    @Select("select * from videopath WHERE upload_date like concat('%', #{startDate}, '%') and name=#{name} order by upload_date desc")
    List<VideoModule> findByOneDateName(@Param("startDate") String startDate, @Param("name") String name);

    @Select("select * from videopath where upload_date>=#{startDate} and upload_date<#{endDate} and name like concat('%', #{name}, '%') order by upload_date desc")
    List<VideoModule> findByAll(@Param("startDate") String startDate, @Param("endDate") String endDate, @Param("name") String name);

    /**
     * id and upload_date are not written; they are left to the table.
     */
    @Insert("insert into videopath(path,name,description,user)values(#{path},#{name},#{description},#{user})")
    void addPath(VideoModule videoModule);

    @Delete("delete from videopath where id=#{id}")
    void deleteById(@Param("id") int id);

    @Select("select upload_date from videopath WHERE id=#{id}")
    Timestamp findTimeById(@Param("id") int id);
}
