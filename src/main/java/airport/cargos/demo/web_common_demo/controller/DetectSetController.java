/*
 * Maps /cateSetting requests for contraband categories and their detection switches to
 * DetectSetService, binding query parameters and returning the service's JSON unchanged.
 */
package airport.cargos.demo.web_common_demo.controller;

import airport.cargos.demo.web_common_demo.service.DetectSetService;

import com.alibaba.fastjson.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping(path = "/cateSetting")
@RestController
public class DetectSetController {

    @Autowired
    private DetectSetService detectSetService;

    /**
     * 分页展示违禁品信息
     * @param pageSize & pageNum
     * @return
     */
    @RequestMapping(path = "select")
    public JSONObject findCateList(@RequestParam(value = "pageSize") int pageSize, @RequestParam(value = "pageNum") int pageNum){

        // The service takes the page number first, so the two values are passed in the reverse of
        // their order in the signature.
        return detectSetService.findByPage(pageNum, pageSize);
    }

    //    修改单个或一种违禁品的检测状态
    @RequestMapping(path = "updateStatus")
    public JSONObject updateStatus(@RequestParam(required = false) Integer id, @RequestParam(required = false) String category, @RequestParam Boolean status){

        // When id is given, category is ignored and one record is updated; otherwise the update
        // goes by category, which is null if that parameter was also omitted. A missing status
        // makes Spring reject the request before this runs.
        return id == null ? detectSetService.updateStatusByCategory(category, status) : detectSetService.updateStatusById(id, status);
    }

    //    删除特定id的信息
    @RequestMapping(path = "deleteCategory")
    public JSONObject deleteCategory(@RequestParam int id){

        return detectSetService.deleteCategory(id);
    }

    //    新增类别
    @RequestMapping(path = "addCategory")
    public JSONObject addCategory(@RequestParam String categoryName, @RequestParam String name){

        return detectSetService.addCategory(categoryName, name);
    }

    @RequestMapping(path = "updateCategory")
    public JSONObject updateCategory(@RequestParam int id, @RequestParam String categoryName, @RequestParam String name){

        return detectSetService.updateCategory(id, categoryName, name);
    }
}
