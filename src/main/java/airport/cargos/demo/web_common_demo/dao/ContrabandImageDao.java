/*
 * Declares the MyBatis mapper for the contraband_image table: annotated SQL for listing, insert,
 * update, delete and lookups by id or by detected image path, plus a filtered query whose SQL
 * ContrabandImageSQLProvider builds. The write statements map the entity's camelCase properties
 * onto snake_case columns. The paged variant takes a MyBatis-Plus Page as its first argument and
 * returns a Page, the form MyBatis-Plus uses for paged queries.
 */
package airport.cargos.demo.web_common_demo.dao;

import airport.cargos.demo.web_common_demo.dao.sql_provider.ContrabandImageSQLProvider;
import airport.cargos.demo.web_common_demo.entity.ContrabandImage;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface ContrabandImageDao {

    /**
     * Newest records come first.
     */
    @Select("SELECT * FROM contraband_image order by time desc")
    List<ContrabandImage> findAll();

    /**
     * id and time are not written here; they are left to the table.
     */
    @Insert("INSERT INTO contraband_image(place, name, view, original_image_path, detected_image_path) VALUES(#{place}, #{name}, #{view},#{originalImagePath}, #{detectedImagePath})")
    int saveContrabandImage(ContrabandImage contrabandImage);

    /**
     * Rewrites all five columns, so a field left null in the object overwrites its stored value
     * with NULL; time is never changed.
     */
    @Update("UPDATE contraband_image SET place=#{place}, name=#{name}, view=#{view}, original_image_path=#{originalImagePath},detected_image_path=#{detectedImagePath} WHERE id=#{id}")
    int updateContrabandImage(ContrabandImage contrabandImage);

    @Delete("DELETE FROM contraband_image WHERE id=#{id}")
    int deleteContrabandImage(@Param("id") Integer id);

    @Select("SELECT * FROM contraband_image WHERE id=#{id}")
    ContrabandImage findContrabandImageById(@Param("id") Integer id);

    /**
     * Returns a single object, so more than one row with the same detected path makes MyBatis
     * throw TooManyResultsException.
     */
    @Select("SELECT * FROM contraband_image WHERE detected_image_path=#{path}")
    ContrabandImage findContrabandImageByPath(@Param("path") String path);

    /**
     * The provider method of the same name builds the WHERE clause from name, place and the string
     * map passed as time.
     */
    @SelectProvider(type = ContrabandImageSQLProvider.class, method = "findContrabandImageByCondition")
    List<ContrabandImage> findContrabandImageByCondition(@Param("name") String name, @Param("place") String place, @Param("time")Map<String, String> time);

    /**
     * Takes the same filter arguments as the unpaged query, preceded by the page to fill.
     */
    Page<ContrabandImage> findContrabandImageWithPagination(Page<ContrabandImage> page, @Param("name") String name, @Param("place") String place, @Param("time")Map<String, String> time);
}
