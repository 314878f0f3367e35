/*
 * Maps the contraband_catrgorys table, whose rows pair a category name with an item name and an
 * on/off status, onto DetectSet objects through annotated MyBatis SQL. Status can be switched for
 * a single row by id or for every row of a category at once. The findActived queries return only
 * names whose status is 1.
 */
package airport.cargos.demo.web_common_demo.dao;

import airport.cargos.demo.web_common_demo.entity.DetectSet;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface DetectSetDao {
    /**
     * Ordering by categoryName keeps the items of one category next to each other.
     */
    @Select("select id, categoryName, name, status from contraband_catrgorys ORDER BY categoryName")
    List<DetectSet> findAll();

    /**
     * DISTINCT yields each category once, however many items it holds.
     */
    @Select("select DISTINCT categoryName from contraband_catrgorys")
    List<String> findAllCatrgory();

    @Update("update contraband_catrgorys set status=#{status} where id=#{id}")
    int updateStatusById(@Param("id") Integer id, @Param("status") Boolean status);

    /**
     * Sets the same status on every row of the category; the returned count is 0 when no row has
     * that category.
     */
    @Update("update contraband_catrgorys set status=#{status} where categoryName=#{category}")
    int updateStatusByCategory(@Param("category") String category, @Param("status") Boolean status);

    @Delete("delete from contraband_catrgorys where id=#{id}")
    int deleteById(@Param("id") Integer id);

    @Insert("insert into contraband_catrgorys (categoryName, name, status) values ( #{categoryName}, #{name}, #{status})")
    void insert(DetectSet detectSet);

    /**
     * Only the names change; the row's status is kept.
     */
    @Update("update contraband_catrgorys set categoryName=#{categoryName},name=#{name} where id=#{id}")
    int update(DetectSet detectSet);

    @Select("select name from contraband_catrgorys where status=1")
    List<String> findActived();

    /**
     * An empty list means the name is not active, so callers can test membership by emptiness.
     */
    @Select("select name from contraband_catrgorys where status=1 and name=#{name}")
    List<String> findActivedByName(@Param("name") String name);
}
