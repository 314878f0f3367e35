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
        JSONObject result = new JSONObject();
        try {
            result = reply(detectSetDao.updateStatusById(id, status));
            labelsChanged();
        } catch (Exception e) {
            logger.error(e.getMessage());
            result.put("status", 500);
            result.put("message", e.getMessage());
        }
        return result;
    }

    @Override
    public JSONObject updateStatusByCategory(String category, Boolean status) {
        JSONObject result = new JSONObject();
        try {
            result = reply(detectSetDao.updateStatusByCategory(category, status));
            labelsChanged();
        } catch (Exception e) {
            logger.error(e.getMessage());
            result.put("status", 500);
            result.put("message", e.getMessage());
        }
        return result;
    }

    @Override
    public JSONObject deleteCategory(int id) {
        JSONObject result = new JSONObject();
        try {
            result = reply(detectSetDao.deleteById(id));
            labelsChanged();
        } catch (Exception e) {
            logger.error(e.getMessage());
            result.put("status", 500);
            result.put("message", e.getMessage());
        }
        return result;
    }

    @Override
    public JSONObject addCategory(String categoryName, String name) {
        JSONObject result = new JSONObject();
        try {
            DetectSet detectSet = new DetectSet();
            detectSet.setCategoryName(categoryName);
            detectSet.setName(name);
            // 新增的类别默认开启检测
            detectSet.setStatus(true);
            detectSetDao.insert(detectSet);
            labelsChanged();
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
    public JSONObject updateCategory(int id, String categoryName, String name) {
        JSONObject result = new JSONObject();
        try {
            DetectSet detectSet = new DetectSet();
            detectSet.setId(id);
            detectSet.setCategoryName(categoryName);
            detectSet.setName(name);
            result = reply(detectSetDao.update(detectSet));
            labelsChanged();
        } catch (Exception e) {
            logger.error(e.getMessage());
            result.put("status", 500);
            result.put("message", e.getMessage());
        }
        return result;
    }

    @Override
    public List<String> findByStatus() {
        return detectSetDao.findActived();
    }

    @Override
    public boolean findActivedByName(String name) {
        return !detectSetDao.findActivedByName(name).isEmpty();
    }

    private JSONObject reply(int rows) {
        JSONObject result = new JSONObject();
        if (rows > 0) {
            result.put("status", 200);
            result.put("message", "success");
        } else {
            result.put("status", 500);
            result.put("message", "该条目不存在！");
        }
        return result;
    }

    /**
     * 启用的违禁品名称有变化时，让运行中的 DrawThread 重新读取标签列表
     */
    private void labelsChanged() {
        if (ThreadData.isRunning) {
            DrawThread.updateLabels();
        }
    }
}
