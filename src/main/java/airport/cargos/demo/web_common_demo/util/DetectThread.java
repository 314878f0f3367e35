/*
 * Sits between the frame reader and the drawing stage, taking frames from ThreadData.read_queue,
 * where the label field carries the frame as base64 JPEG text. Only every sample_rate-th frame is
 * posted to the detection URL. The JSON answer is attached to that frame and reused for the frames
 * between requests, and each frame goes on to ThreadData.detect_queue with its Mat. A STOP_FLAG
 * frame is passed on and ends the loop, so shutdown travels down the queues in order.
 */
package airport.cargos.demo.web_common_demo.util;

import airport.cargos.demo.web_common_demo.common.ThreadData;
import airport.cargos.demo.web_common_demo.entity.DetectedResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.bytedeco.javacv.OpenCVFrameConverter;
import org.bytedeco.opencv.opencv_java;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetectThread extends Thread{

    Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Read once at construction; a later change to ThreadData.detect_url does not reach a running
     * thread.
     */
    String url = ThreadData.detect_url;
    Base64.Encoder encoder = Base64.getEncoder();

    static {
        //加载opencv库,注意only one
        Loader.load(opencv_java.class);
    }


    static Java2DFrameConverter converter = new Java2DFrameConverter();
    protected FrameRecorder recorder;
    protected OpenCVFrameConverter.ToOrgOpenCvCoreMat converter2 = new OpenCVFrameConverter.ToOrgOpenCvCoreMat();
    @Override

    public void run() {
        // Connect, write and read each time out after 3 seconds; a timeout throws into the loop's
        // catch.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();

        int i=0;
        logger.info("DetectThread start");
        JSONObject data = null;
        // Starting at sample_rate makes the first frame trigger a request. With sample_rate 3,
        // frames 1, 4 and 7 are sent, while frames 2, 3, 5 and 6 reuse the last answer.
        int count = ThreadData.sample_rate;
        while(ThreadData.isRunning){
            try{
                DetectedResult detectedResult = ThreadData.read_queue.take();
                long startTime=System.currentTimeMillis();
                if (detectedResult.getLabel().equals(ThreadData.STOP_FLAG)) {
                    DetectedResult result = new DetectedResult();
                    result.setLabel(ThreadData.STOP_FLAG);
                    ThreadData.detect_queue.put(result);
                    logger.info("------------Stop DetectThread-----------");
                    break;
                }
                if (count==ThreadData.sample_rate){
                    startTime=System.currentTimeMillis();
                    JSONObject requestBody = new JSONObject();
                    requestBody.put("image", detectedResult.getLabel());
                    requestBody.put("input_view", ThreadData.input_view);
                    requestBody.put("threshold", ThreadData.threshold);
                    requestBody.put("isDetect", 0);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBody.toJSONString());
                    Request request = new Request.Builder()
                            .post(body)
                            .url(url)
                            .build();
                    // If the call throws, count is neither reset nor advanced and the frame is not
                    // queued, so the next frame tries the request again.
                    Response response = okHttpClient.newCall(request).execute();
                    data = JSON.parseObject(response.body().string());
                    response.body().close();
                    count=0;
                }
                count++;
                DetectedResult result = new DetectedResult(data,detectedResult.getMat());
                result.setLabel("");
                ThreadData.detect_queue.put(result);
            }catch (Exception e){
                logger.error(e.toString());
            }
        }
    }

    public static Frame base642Frame(String base64) throws IOException {

        // The MIME decoder ignores line breaks and other characters outside the Base64 alphabet.
        Base64.Decoder decoder = Base64.getMimeDecoder();
        // Base64解码
        byte[] origin = decoder.decode(base64);

        InputStream in = new ByteArrayInputStream(origin);

        BufferedImage image = ImageIO.read(in);

        return converter.convert(image);
    }


    /**
     * Runs the loop on the calling thread rather than starting a new one.
     */
    public static void main(String[] args) {
        DetectThread thread = new DetectThread();
        thread.run();
    }

}
