/*
 * Serves the detection entry list: paging through all entries, adding, renaming and deleting
 * entries, and switching detection on or off for one entry or a whole category. Every write goes
 * through change, which turns the DAO's affected-row count into a status and message reply. When
 * ThreadData.isRunning is set, change also refreshes DrawThread's labels so the running detector
 * sees the new set. Reads hand back DAO results directly, without the reply wrapper.
 */
package airport.cargos.demo.web_common_demo.service.impl;

import airport.cargos.demo.web_common_demo.common.ThreadData;
import airport.cargos.demo.web_common_demo.dao.DetectSetDao;
import airport.cargos.demo.web_common_demo.entity.DetectSet;
import airport.cargos.demo.web_common_demo.service.DetectSetService;
import airport.cargos.demo.web_common_demo.util.DrawThread;

import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.util.List;
import java.util.function.IntSupplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DetectSetServiceImpl implements DetectSetService {
    @Autowired
    DetectSetDao detectSetDao;

    Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public JSONObject findByPage(int curPage, int pageSize) {
        JSONObject result = new JSONObject();
        try {
            // PageHelper pages the next query issued on this thread, so startPage must come
            // directly before findAll. PageInfo then carries list and total; for example, curPage
            // 2 with pageSize 10 returns rows 11 to 20.
            PageHelper.startPage(curPage, pageSize);
            List<DetectSet> detectSets = detectSetDao.findAll();
            result.put("data", new PageInfo<>(detectSets));
            result.put("status", 200);
            result.put("message", "success");
        } catch (Exception e) {
            logger.error(e.getMessage());
            result.put("status", 500);
            result.put("message", e.getMessage());
        }
        return result;
    }

    @Override
    public JSONObject updateStatusById(int id, Boolean status) {
        return change(() -> detectSetDao.updateStatusById(id, status));
    }

    @Override
    public JSONObject updateStatusByCategory(String category, Boolean status) {
        return change(() -> detectSetDao.updateStatusByCategory(category, status));
    }

    @Override
    public JSONObject deleteCategory(int id) {
        return change(() -> detectSetDao.deleteById(id));
    }

    @Override
    public JSONObject addCategory(String categoryName, String name) {
        DetectSet detectSet = new DetectSet();
        detectSet.setCategoryName(categoryName);
        detectSet.setName(name);
        // 新增的类别默认开启检测
        detectSet.setStatus(true);
        // The insert's return value is not read, so the reply is success unless insert throws,
        // which change reports as 500 with the exception message.
        return change(() -> {
            detectSetDao.insert(detectSet);
            return 1;
        });
    }

    @Override
    public JSONObject updateCategory(int id, String categoryName, String name) {
        DetectSet detectSet = new DetectSet();
        detectSet.setId(id);
        detectSet.setCategoryName(categoryName);
        detectSet.setName(name);
        return change(() -> detectSetDao.update(detectSet));
    }

    @Override
    public List<String> findByStatus() {
        return detectSetDao.findActived();
    }

    @Override
    public boolean findActivedByName(String name) {
        // True when at least one enabled row has this name; several such rows still give one true.
        return !detectSetDao.findActivedByName(name).isEmpty();
    }

    /**
     * 执行一次修改，影响 0 行时返回“该条目不存在”；启用的违禁品名称可能因此变化，
     * 检测运行时让 DrawThread 重新读取标签列表
     */
    private JSONObject change(IntSupplier update) {
        JSONObject result = new JSONObject();
        try {
            // A count above zero is success. For example, switching off a category of three names
            // affects 3 rows and succeeds, while an id with no row affects 0 and gets the
            // entry-does-not-exist reply.
            if (update.getAsInt() > 0) {
                result.put("status", 200);
                result.put("message", "success");
            } else {
                result.put("status", 500);
                result.put("message", "该条目不存在！");
            }
            // Labels are reloaded even after a 0-row update. A failure inside updateLabels is
            // reported as 500 although the update has already happened.
            if (ThreadData.isRunning) {
                DrawThread.updateLabels();
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            result.put("status", 500);
            result.put("message", e.getMessage());
        }
        return result;
    }
}
