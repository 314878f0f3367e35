/*
 * Implements contraband-image storage on top of ContrabandImageDao, turning each DAO outcome into
 * a JSONObject with status, message and, when there is a payload, data. Errors are caught, logged
 * and returned with the exception message, so callers check the status field instead of catching.
 * The three filtered reads share one DAO query, findContrabandImageByCondition, and differ only in
 * what they do with the rows: return them, page them through PageHelper, or count them. Deletion
 * also removes the two image files whose paths the stored row holds.
 */
package airport.cargos.demo.web_common_demo.service.impl;

import airport.cargos.demo.web_common_demo.dao.ContrabandImageDao;
import airport.cargos.demo.web_common_demo.entity.ContrabandImage;
import airport.cargos.demo.web_common_demo.service.ContrabandImageService;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.ibatis.annotations.Param;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ContrabandImageServiceImpl implements ContrabandImageService {
    /**
     * Injected through the constructor; every read and write in this class goes through this one
     * mapper.
     */
    private final ContrabandImageDao imageDao;
    Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    public ContrabandImageServiceImpl(ContrabandImageDao imageMapper) {
        this.imageDao = imageMapper;
    }

    @Override
    public List<ContrabandImage> findAll() {
        return imageDao.findAll();
    }

    /**
     * The DAO result is treated as an affected-row count: any positive value means the insert
     * happened and gives 200, zero gives 500. An exception is logged and its message returned with
     * 500.
     */
    @Override
    public JSONObject saveContrabandImage(ContrabandImage contrabandImage) {
        JSONObject result = new JSONObject();
        try {
            // 保存信息
            if (imageDao.saveContrabandImage(contrabandImage) > 0) {
                result.put("status", 200);
                result.put("message", "success");
            } else {
                result.put("status", 500);
                result.put("message", "保存失败");
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            result.put("message", e.getMessage());
            result.put("status", 500);
        }
        return result;
    }

    /**
     * Follows the same contract as saving; zero updated rows is reported as a missing entry with
     * 500, while delete answers 400 for the same situation.
     */
    @Override
    public JSONObject updateContrabandImage(ContrabandImage contrabandImage) {
        JSONObject result = new JSONObject();
        try {
            if (imageDao.updateContrabandImage(contrabandImage) > 0) {
                result.put("status", 200);
                result.put("message", "success");
            } else {
                result.put("status", 500);
                result.put("message", "该条目不存在！");
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            result.put("message", e.getMessage());
            result.put("status", 500);
        }
        return result;
    }


    @Override
    public JSONObject deleteContrabandImage(Integer id) {
        JSONObject result = new JSONObject();
        try {
            /*
            先查询数据库，找到对应id的条目
            删除系统中存放的图片
            然后再进行数据删除
             */
            ContrabandImage image = imageDao.findContrabandImageById(id);
            // File removal has its own try, so an image that cannot be removed, or a null path
            // (new File(null) throws NullPointerException), is only logged and the row is still
            // deleted.
            try {
                if (image != null) {
                    File file1 = new File(image.getOriginalImagePath());
                    File file2 = new File(image.getDetectedImagePath());
                    // deleteIfExists returns quietly for a file that is already gone.
                    Files.deleteIfExists(file1.toPath());
                    Files.deleteIfExists(file2.toPath());
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            // Only the affected-row count decides the answer; a missing row was already skipped
            // for file cleanup because the lookup returned null.
            if (imageDao.deleteContrabandImage(id) > 0) {
                result.put("status", 200);
                result.put("message", "success");
            } else {
                result.put("status", 400);
                result.put("message", "该条目不存在！");
            }

        } catch (Exception e) {
            logger.error(e.getMessage());
            result.put("message", e.getMessage());
            result.put("status", 500);
        }
        return result;
    }

    /**
     * A null id is rejected before any query. Both that case and a missing row are reported with
     * 500, and only a found entity is put under data.
     */
    @Override
    public JSONObject findById(Integer id) {
        JSONObject result = new JSONObject();
        if (id != null) {
            try {
                ContrabandImage image = imageDao.findContrabandImageById(id);
                if (image != null) {
                    result.put("data", image);
                    result.put("status", 200);
                    result.put("message", "success");
                } else {
                    result.put("status", 500);
                    result.put("message", "未找到对应id的违禁品图片");
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
                result.put("message", e.getMessage());
                result.put("status", 500);
            }
        } else {
            result.put("status", 500);
            result.put("message", "输入id为空");
        }
        return result;
    }

    /**
     * A null list is reported as 500, but an empty list is still 200 with an empty list under
     * data, so callers must check the size to detect no matches.
     */
    @Override
    public JSONObject findByCondition(@Param("name") String name, @Param("place") String place,
                                      @Param("time") Map<String, String> time) {
        JSONObject result = new JSONObject();
        try {
            List<ContrabandImage> records = imageDao.findContrabandImageByCondition(name, place, time);
            if (records != null) {
                result.put("data", records);
                result.put("status", 200);
                result.put("message", "success");
            } else {
                result.put("status", 500);
                result.put("message", "信息不存在");
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            result.put("status", 500);
            result.put("message", e.getMessage());
        }
        return result;
    }

    /**
     * PageHelper.startPage records the paging request for the current thread, and the next query
     * run on that thread consumes it, so the DAO call must be the first query after it. That call
     * returns a Page, which PageInfo turns into rows plus totals. Example: curPage 3 with pageSize
     * 10 yields rows 21 to 30 of the filtered result.
     */
    @Override
    public JSONObject findWithPagination(@Param("name") String name, @Param("place") String place,
                                         @Param("time") Map<String, String> time, int curPage, int pageSize) {
        JSONObject result = new JSONObject();
        try {
            Page<ContrabandImage> pages = PageHelper
                    .startPage(curPage, pageSize);
            pages.setPages(curPage);
            pages.setPageSize(pageSize);
            List<ContrabandImage> records = imageDao.findContrabandImageByCondition(name, place, time);
            PageInfo<ContrabandImage> pageInfo = new PageInfo<ContrabandImage>(records);
            result.put("data", pageInfo);
            result.put("status", 200);
            result.put("message", "success");
        } catch (Exception e) {
            logger.error(e.getMessage());
            result.put("status", 500);
            result.put("message", e.getMessage());
        }
        return result;
    }

    /**
     * Runs the same filtered query as findByCondition without paging and counts the rows three
     * ways, stored under name, place and time in data. Example: rows (knife, A), (knife, no
     * place), (lighter, A) give name counts knife=2, lighter=1 and place counts A=2 plus 1 under
     * the empty-string key.
     */
    @Override
    public JSONObject obtainStatistic(String name, String place, Map<String, String> time) {
        JSONObject result = new JSONObject();
        try {
            Map<String, Map<String, Long>> resMap = new HashMap<>();
            List<ContrabandImage> resList = imageDao.findContrabandImageByCondition(name, place, time);
            // groupingBy rejects null keys, so a row with a null name makes this throw and the
            // whole call returns 500.
            Map<String, Long> nameCalc = resList.stream().collect(Collectors.groupingBy(ContrabandImage::getName, Collectors.counting()));
            // Objects.toString with an empty default gathers rows without a place under one key
            // instead of aborting on a null key.
            Map<String, Long> placeCalc = resList.stream().collect(Collectors.groupingBy(image -> Objects.toString(image.getPlace(), ""), Collectors.counting()));
            // Rows are bucketed by whatever getDateByTime returns; the same null-key rule applies.
            Map<String, Long> timeCalc = resList.stream().collect(Collectors.groupingBy(ContrabandImage::getDateByTime, Collectors.counting()));
            resMap.put("name", nameCalc);
            resMap.put("place", placeCalc);
            resMap.put("time", timeCalc);
            result.put("data", resMap);
            result.put("status", 200);
            result.put("message", "success");
        } catch (Exception e) {
            logger.error(e.getMessage());
            result.put("status", 500);
            result.put("message", e.getMessage());
        }
        return result;
    }

    /**
     * 构造条件构造器
     * @param name
     * @param place
     * @param time
     * @return 条件构造器Wrapper
     */
    private static LambdaQueryWrapper<ContrabandImage> buildQueryWrapper(@Param("name") String name,
                                                                         @Param("place") String place,
                                                                         @Param("time") Map<String, String> time) {
        // Only the exact empty string skips the name or place filter; any other value, null
        // included, adds an equality condition.
        LambdaQueryWrapper<ContrabandImage> wrapper = Wrappers
                .lambdaQuery(ContrabandImage.class);
        if (!"".equals(name)) {
            wrapper.eq(ContrabandImage::getName, name);
        }
        if (!"".equals(place)) {
            wrapper.eq(ContrabandImage::getPlace, place);
        }
        // startTime and endTime are parsed as epoch milliseconds and converted in the server's
        // default zone, so the same millis give different wall-clock bounds on servers in
        // different zones.
        if (time != null) {
            // Start only gives an inclusive lower bound and end only an inclusive upper bound. Any
            // other combination parses both, so two empty strings make parseLong("") throw
            // NumberFormatException; callers must send at least one bound or no map.
            if (!"".equals(time.get("startTime")) && "".equals(time.get("endTime"))) {
                Instant startInstant = Instant.ofEpochMilli(Long.parseLong(time.get("startTime")));
                LocalDateTime startDateTime = LocalDateTime
                        .ofInstant(startInstant,
                                ZoneId.systemDefault());
                wrapper.ge(ContrabandImage::getTime, startDateTime);
            } else if (!"".equals(time.get("endTime")) && "".equals(time.get("startTime"))) {
                Instant endInstant = Instant.ofEpochMilli(Long.parseLong(time.get("endTime")));
                LocalDateTime endDateTime = LocalDateTime
                        .ofInstant(endInstant,
                                ZoneId.systemDefault());
                wrapper.le(ContrabandImage::getTime, endDateTime);
            } else {
                Instant startInstant = Instant.ofEpochMilli(Long.parseLong(time.get("startTime")));
                LocalDateTime startDateTime = LocalDateTime
                        .ofInstant(startInstant,
                                ZoneId.systemDefault());
                Instant endInstant = Instant.ofEpochMilli(Long.parseLong(time.get("endTime")));
                LocalDateTime endDateTime = LocalDateTime
                        .ofInstant(endInstant,
                                ZoneId.systemDefault());
                wrapper.between(ContrabandImage::getTime, startDateTime, endDateTime);
            }

        }
        return wrapper;
    }

}
