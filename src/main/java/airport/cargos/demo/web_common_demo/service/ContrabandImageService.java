/*
 * Declares the contraband-image operations callers rely on. Apart from findAll, each method
 * answers with a JSONObject. In ContrabandImageServiceImpl, that object carries a status code, a
 * message and, on success, data.
 */
package airport.cargos.demo.web_common_demo.service;

import airport.cargos.demo.web_common_demo.entity.ContrabandImage;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Service;

@Service
public interface ContrabandImageService {
    List<ContrabandImage> findAll();

    JSONObject saveContrabandImage(ContrabandImage contrabandImage);

    JSONObject updateContrabandImage(ContrabandImage contrabandImage);

    JSONObject deleteContrabandImage(@Param("id") Integer id);

    JSONObject findById(@Param("id") Integer id);

    /**
     * In ContrabandImageServiceImpl, all three filter methods pass name, place and time unchanged
     * to one DAO query, so they see the same rows; they differ only in paging and in returning
     * records or counts.
     */
    JSONObject findByCondition(@Param("name") String name,@Param("place") String place,@Param("time")Map<String,String> time);
    JSONObject findWithPagination(@Param("name") String name, @Param("place") String place, @Param("time")Map<String,String> time, int curPage, int pageSize);
    JSONObject obtainStatistic(String name, String place, Map<String,String> time);
}
