/*
 * Exposes the /dataQuery endpoints for stored contraband image records, passing request bodies to
 * ContrabandImageService and returning its JSON results unchanged. The paginate endpoint reshapes
 * a free-form JSON body into filter strings, a time range and page numbers before calling the
 * service. getImageByPath sends a stored image back as JPEG bytes, but only when the file lies
 * inside the configured image directory.
 */
package airport.cargos.demo.web_common_demo.controller;

import airport.cargos.demo.web_common_demo.common.ThreadData;
import airport.cargos.demo.web_common_demo.entity.ContrabandImage;
import airport.cargos.demo.web_common_demo.service.ContrabandImageService;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping(path = "/dataQuery")
@RestController
public class ContrabandImageController {

    @Autowired
    private ContrabandImageService contrabandImageService;

    Logger logger = LoggerFactory.getLogger(getClass());

    @RequestMapping("findAll")
    public List<ContrabandImage> findAll(){
        return contrabandImageService.findAll();
    }

    @RequestMapping("saveContrabandImage")
    public JSONObject saveContrabandImage(@RequestBody ContrabandImage reqObject){
        return contrabandImageService.saveContrabandImage(reqObject);
    }

    @RequestMapping("updateContrabandImage")
    public JSONObject updateContrabandImage(@RequestBody ContrabandImage reqObject){
        return contrabandImageService.updateContrabandImage(reqObject);
    }

    @RequestMapping("delete")
    public JSONObject deleteContrabandImage(@RequestBody List<Integer> ids){
        JSONObject res = new JSONObject();
        // Each id is deleted in its own service call and res is overwritten each time, so the
        // response is the last call's result; an empty list returns an empty JSONObject.
        for(int id: ids){
            res = contrabandImageService.deleteContrabandImage(id);
        }
        return res;
    }

    @RequestMapping("findById")
    public JSONObject findById(@RequestBody ContrabandImage reqObject){
        return contrabandImageService.findById(reqObject.getId());
    }

    @RequestMapping("findByCondition")
    public JSONObject findByCondition(@RequestBody ContrabandImage reqObject){
        return contrabandImageService.findByCondition(reqObject.getName(), reqObject.getPlace(), reqObject.getTimeMap());
    }

    @RequestMapping("paginate")
    public JSONObject findWithPagination(@RequestBody String reqObject){
        // 使用map去接收参数，map方便往后取，
        JSONObject request = JSONObject.parseObject(reqObject);
        // Serialising with WriteMapNullValue keeps keys whose value is null, so a condition field
        // the front end sent as null survives into the map instead of vanishing.
        HashMap<String, Object> result = JSONObject.parseObject(JSONObject.toJSONString(request, SerializerFeature.WriteMapNullValue), new TypeReference<HashMap<String, Object>>() {});
        HashMap<String, String> condition = JSONObject.parseObject(JSONObject.toJSONString(result.get("condition"), SerializerFeature.WriteMapNullValue), new TypeReference<HashMap<String, String>>() {});
        // A body without page_info makes result.get return null, and toString then throws a
        // NullPointerException.
        HashMap<String, Integer> pageInfo = JSONObject.parseObject(result.get("page_info").toString(), new TypeReference<HashMap<String, Integer>>() {});
        // 前端直接将未选择的项目置空，此处将其设置为""，方便后面获取
        for(String key: condition.keySet()){
            // putIfAbsent also replaces a key mapped to null, so every null value becomes an empty
            // string, while a key never sent stays absent and get returns null. For example,
            // {"name":null,"place":"A"} gives name "" and place "A", while startTime and endTime
            // are null.
            condition.putIfAbsent(key, "");
        }
        // The time bounds go into their own map because the service takes the range separately
        // from name and place.
        HashMap<String, String> timeMap = new HashMap<>();
        timeMap.put("startTime", condition.get("startTime"));
        timeMap.put("endTime", condition.get("endTime"));
        return contrabandImageService.findWithPagination(condition.get("name"), condition.get("place"), timeMap, pageInfo.get("page"), pageInfo.get("per_page"));
    }


    @RequestMapping("statistic")
    public JSONObject countByCondition(@RequestBody ContrabandImage reqObject){
        return contrabandImageService.obtainStatistic(reqObject.getName(), reqObject.getPlace(), reqObject.getTimeMap());
    }

    //根据路径获得本地图片
    @RequestMapping(path = "getImageByPath",produces = "image/jpeg")
    @ResponseBody
    public byte[] getImageByPath(@RequestParam String  path, HttpServletResponse response){

        File imageFile = new File(path);

        try {
            // image_path is null when config.yaml failed to load, and without a base directory no
            // path can be checked.
            if (ThreadData.image_path == null) {
                logger.error("图片路径未配置");
                return null;
            }
            // Canonical forms resolve .. segments and symbolic links on both sides, so a request
            // like base/../x.jpg is compared by where it really points.
            File baseDir = new File(ThreadData.image_path).getCanonicalFile();
            imageFile = imageFile.getCanonicalFile();
            // Path.startsWith compares whole name elements, so with base /data/img a file in
            // /data/img2 is refused even though the strings share a prefix.
            if (!imageFile.toPath().startsWith(baseDir.toPath())) {
                logger.error("图片路径不在图片目录之内: {}", path);
                return null;
            }
            BufferedImage bi = ImageIO.read(imageFile);
            // ImageIO.read gives null for a format it cannot read, refused as above.
            if (bi == null) {
                logger.error("无法读取的图片格式: {}", path);
                return null;
            }

            //先利用ByteArrayOutputStream生成一个byte数组
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The image is always re-encoded as JPEG to match the declared image/jpeg type,
            // whatever its stored format; JPEG has no alpha, so such an image is drawn onto RGB first.
            if (bi.getColorModel().hasAlpha()) {
                BufferedImage rgb = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
                rgb.createGraphics().drawImage(bi, 0, 0, null);
                bi = rgb;
            }
            ImageIO.write(bi, "jpg", baos);
            //读取数组
            byte[] bytes = baos.toByteArray();
            return bytes;
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
        // A refused path, an unreadable image or an IO error yields a null body.
        return null;

    }

}
