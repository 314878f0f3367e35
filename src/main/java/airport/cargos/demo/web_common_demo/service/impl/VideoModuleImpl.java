/*
 * Manages stored video records and their files through the video DAO, returning JSONObjects whose
 * "status" is a string ("200", "400" or "404") and whose "message" holds either text or the caught
 * exception object itself. list_all pages all records in the database with PageHelper.
 * conditional_query picks one of five DAO queries depending on which filters are set and pages the
 * full result in memory through set_page. Both pass their records through add_time, which fetches
 * each record's upload time separately and writes it into the record as a formatted string.
 */
package airport.cargos.demo.web_common_demo.service.impl;

import airport.cargos.demo.web_common_demo.dao.VideoModuleDao;
import airport.cargos.demo.web_common_demo.entity.VideoModule;
import airport.cargos.demo.web_common_demo.service.VideoModuleService;

import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VideoModuleImpl implements VideoModuleService {

    @Autowired
    VideoModuleDao videoModuleDao;
    Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public JSONObject create(VideoModule videoModule) {
        JSONObject res = new JSONObject();
        try{
            videoModuleDao.addPath(videoModule);
            res.put("status", "200");
            res.put("message", "新建视频成功");
        }catch (Exception e){
            logger.info(e.toString(), e);
            res.put("status", "400");
            res.put("message", e);
        }
        return res;
    }

    @Override
    public JSONObject list_all(int pageNum, int pageSize) {
        JSONObject res = new JSONObject();
        try {
            PageHelper.startPage(pageNum, pageSize);
            List<VideoModule> videoModules = videoModuleDao.findAll();
            // add_time sets upload_date on the same objects PageHelper returned, so its return
            // value can be ignored and PageInfo still sees the times; its per-row queries run
            // after the paged findAll, so startPage does not apply to them.
            add_time(videoModules);
            // 构建PageInfo对象
            PageInfo<VideoModule> pageInfo = new PageInfo<>(videoModules);
            res.put("status", "200");
            res.put("pageInfo", pageInfo);
            res.put("message", "success");
        }catch (Exception e){
            res.put("status", "400");
            res.put("message", e);
        }
        return res;
    }

    @Override
    public JSONObject destroy(int id) {
        JSONObject res = new JSONObject();
        try{
            // If the DAO returns a null path, new File throws, the catch answers status 400 and
            // the row is kept.
            String path = videoModuleDao.findPathById(id);
            File video = new File(path);
            if (video.exists()) { // 检查video是否存在
                if (Files.deleteIfExists(video.toPath())) {
                    res.put("status", "200");
                    res.put("message", "视频删除成功");
                } else {
                    res.put("status", "400");
                    res.put("message", "视频文件删除失败");
                }
            } else {
                res.put("status", "404");
                res.put("message", "路径为：" + path + "的视频不存在");
            }
            // The database row is deleted whenever no exception occurs, including when the file
            // was missing (status 404) or could not be deleted (status 400).
            videoModuleDao.deleteById(id);

        }catch (Exception e){
            res.put("status", "400");
            res.put("message", e);
        }
        return res;
    }

    @Override
    public JSONObject conditional_query(String name,String startDate,String endDate,int pageNum, int pageSize) {
        JSONObject res = new JSONObject();
        try {
            // Empty strings count as absent. With a name and a start date, an endDate different
            // from startDate (null included) selects the range query and an equal one selects the
            // single-day query; without a name the same date rules pick findByOneDate or
            // findByDate, and with neither filter every record is returned.
            if (name != null && !name.isEmpty()){
                if(startDate != null && !startDate.isEmpty()){
                    if(!startDate.equals(endDate)){
                        List<VideoModule> videoModules = videoModuleDao.findByAll(startDate, endDate, name);
                        set_page(pageNum, pageSize, res, videoModules);
                    }else {
                        List<VideoModule> videoModules = videoModuleDao.findByOneDateName(startDate,name);
                        set_page(pageNum, pageSize, res, videoModules);
                    }
                }else { // 当startDate为空时
                    List<VideoModule> videoModules = videoModuleDao.findByName(name);
                    set_page(pageNum, pageSize, res, videoModules);
                }
            }else {  // 当name为空时
                if(startDate != null && !startDate.isEmpty()){
                    if(startDate.equals(endDate)){
                        List<VideoModule> videoModules = videoModuleDao.findByOneDate(startDate);
                        set_page(pageNum, pageSize, res, videoModules);
                    }else {
                        List<VideoModule> videoModules = videoModuleDao.findByDate(startDate, endDate);
                        set_page(pageNum, pageSize, res, videoModules);
                    }

                }else {
                    List<VideoModule> videoModules = videoModuleDao.findAll();
                    set_page(pageNum, pageSize, res, videoModules);
                }
            }
            // set_page has already put status "200" and pageInfo, so only the message is added
            // here.
            res.put("message", "success");
        }catch (Exception e){
            res.put("status", "400");
            res.put("message", e);
        }
        return res;
    }

    /**
     * 返回数据库中全部文件
     * @return [视频信息实体]
     */
    @Override
    public List<VideoModule> list_all_data(){
        return videoModuleDao.findAll();
    }

    /**
     * 根据id查询上传时间
     * @param id id
     * @return 时间
     */
    @Override
    public Timestamp findTimeById(int id){
        return videoModuleDao.findTimeById(id);
    }

    /**
     * 分页设置
     * @param pageNum pageNum
     * @param pageSize pageSize
     * @param res JSONObject
     * @param videoModules videoModules
     */
    private void set_page(int pageNum, int pageSize, JSONObject res, List<VideoModule> videoModules) {
        List<VideoModule> videoModules1 = add_time(videoModules);
        int total = videoModules1.size();
        // 计算总页数
        int pages = (int) Math.ceil((double) total / pageSize);
        // 手动分页
        List<VideoModule> videoModules2 = new ArrayList<>();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(total, pageNum * pageSize); i++) {
            // Null entries inside the slice are skipped, so a page can hold fewer than pageSize
            // items while total still counts them.
            if(videoModules1.get(i) != null){
                videoModules2.add(videoModules1.get(i));
            }
        }
        // 构建PageInfo对象
        JSONObject pageInfo = new JSONObject();
        pageInfo.put("pageNum", pageNum);
        pageInfo.put("pageSize", pageSize);
        pageInfo.put("total", total);
        pageInfo.put("pages", pages);
        pageInfo.put("list", videoModules2);

        res.put("status", "200");
        res.put("pageInfo", pageInfo);
    }

    /**
     * 根据每个文件的id添加额外的上传时间
     * @param videoModules videoModules
     * @return 具体视频信息实体列表+上传时间
     */
    private List<VideoModule> add_time(List<VideoModule> videoModules){
        List<VideoModule> res = new ArrayList<>();
        for(VideoModule videoModule : videoModules){
            int id = videoModule.getId();
            // This costs one extra query per record. The timestamp is formatted as yyyy-MM-dd
            // HH:mm:ss and stored on the record itself, so the caller's objects are changed as
            // well as returned in the new list.
            Timestamp upload_date = videoModuleDao.findTimeById(id);
            // 格式化为字符串
            String upload_date_str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(upload_date);
            videoModule.setUpload_date(upload_date_str);
            res.add(videoModule);
        }
        return res;
    }
}
