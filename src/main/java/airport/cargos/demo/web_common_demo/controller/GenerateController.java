/*
 * Forwards an image synthesis request to the service at ThreadData.synthesis_url. The two uploaded
 * images and the bbox string are repackaged as a multipart form and posted, and the reply body is
 * parsed as JSON and returned to the caller. A failure at any step comes back as a JSON object
 * with status 500 and the exception text.
 */
package airport.cargos.demo.web_common_demo.controller;

import airport.cargos.demo.web_common_demo.common.ThreadData;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RequestMapping("/")
@RestController
public class GenerateController {

    Logger logger = LoggerFactory.getLogger(getClass());

    @RequestMapping(path = "/generateImage")
    public JSONObject generateImage(@RequestParam("background") MultipartFile background, @RequestParam("foreground") MultipartFile foreground, @RequestParam("bbox") String bbox){
        logger.info("generateImage");
        JSONObject res = new JSONObject();

        // A new client with 60-second connect, write and read timeouts is built for each call.
        OkHttpClient okHttpClient = null;
        Response response = null;
        try{
            // 设置超时时间
            okHttpClient = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
                    .build();
            // 将MultipartFile文件转换为字节数据
            RequestBody fileBody_1 = RequestBody.create(MediaType.parse("multipart/form-data"), background.getBytes());
            // Both uploads are read fully into memory and later attached under the same fixed
            // filename, so the receiving service tells them apart only by the field names
            // background and foreground.
            RequestBody fileBody_2 = RequestBody.create(MediaType.parse("multipart/form-data"), foreground.getBytes());

            // 创建请求体
            MultipartBody requestBody = new MultipartBody.Builder()
                    // form-data表单的type是MultipartBody.FORM
                    .setType(MultipartBody.FORM)
                    // 请求参数
                    .addFormDataPart("bbox", bbox)
                    // 文件上传  1：为表单的name 2：文件名 3：文件数据
                    .addFormDataPart("background", "文件名", fileBody_1)
                    // 文件上传  1：为表单的name 2：文件名 3：文件数据
                    .addFormDataPart("foreground", "文件名", fileBody_2)
                    .build();
            // 请求路径
            Request request = new Request.Builder().url(ThreadData.synthesis_url).post(requestBody).build();
            // 响应
            response = okHttpClient.newCall(request).execute();
            // A non-2xx reply is only logged; its body is still parsed and returned, so the caller
            // sees the remote error JSON as the result.
            if (!response.isSuccessful()) {
                // 有响应,但是失败
                logger.info("请求失败");
            }
            // 相应的内容
            String result = response.body().string();
            response.body().close();

            // A body that is not JSON throws here and ends up in the 500 response, while an empty
            // body parses to null, which is then returned.
            res = JSONObject.parseObject(result);
        }catch (Exception e){
            logger.error(e.toString(), e);
            // A null synthesis_url also lands here, since the request builder throws on it.
            res.put("status", 500);
            res.put("message", e.toString());
        }finally {
            if (response != null){
                // Closing the response releases the connection even when reading or parsing failed
                // after execute.
                response.close();
            }
        }
        return res;
    }
}
