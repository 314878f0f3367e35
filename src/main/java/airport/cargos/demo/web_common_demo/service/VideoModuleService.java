/*
 * Declares the contract for video-module records: create, paged listing, delete by id, and a paged
 * query by name and a start and end date passed as strings. It also declares an unpaged full list
 * and a timestamp lookup by id.
 */
package airport.cargos.demo.web_common_demo.service;

import airport.cargos.demo.web_common_demo.entity.VideoModule;

import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Service;

@Service
public interface VideoModuleService {
    public JSONObject create(VideoModule videoModule);
    public JSONObject list_all(int curPage, int pageSize);
    public JSONObject destroy(int id);
    public JSONObject conditional_query(String name,String startDate, String endDate, int pageNum, int pageSize);
    public List<VideoModule> list_all_data();
    public Timestamp findTimeById(@Param("id") int id);
}
