/*
 * Declares the contract for detection settings. Paging and mutating methods answer with a
 * JSONObject, while findByStatus returns a bare list of strings and findActivedByName a boolean,
 * so callers of those two get no status field.
 */
package airport.cargos.demo.web_common_demo.service;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public interface DetectSetService {
    public JSONObject findByPage(int curPage, int pageSize);
    public JSONObject updateStatusById(int id, Boolean status);
    public JSONObject updateStatusByCategory(String category, Boolean status);
    public JSONObject deleteCategory(int id);
    public JSONObject addCategory(String categoryName, String name);
    public JSONObject updateCategory(int id, String categoryName, String name);
    public List<String> findByStatus();
    public boolean findActivedByName(String name);
}
