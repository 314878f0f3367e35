/*
 * Keeps system settings in a YAML file at Common.config_path, bound to SystemConfig through
 * SnakeYAML, and pushes live values to the running side. getConfig reads the file as is, and
 * capture opens the configured video source just long enough to grab one frame, saving nothing.
 * Every other method follows one cycle: validate the argument, load the whole file, change one or
 * a few fields, update ThreadData (or call ThreadUtils for detection), and dump the whole object
 * back over the file. Each call builds its own Yaml instance and reports failures in the
 * JSONObject with a status code.
 */
package airport.cargos.demo.web_common_demo.service.impl;

import airport.cargos.demo.web_common_demo.common.Common;
import airport.cargos.demo.web_common_demo.common.ThreadData;
import airport.cargos.demo.web_common_demo.entity.SystemConfig;
import airport.cargos.demo.web_common_demo.service.SystemConfigService;
import airport.cargos.demo.web_common_demo.util.ThreadUtils;
import airport.cargos.demo.web_common_demo.util.Utils;

import com.alibaba.fastjson.JSONObject;

import java.io.FileReader;
import java.io.FileWriter;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.bytedeco.javacv.OpenCVFrameGrabber;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

@Service
public class SystemConfigServiceImpl implements SystemConfigService {

    /**
     * Copied from Common.config_path when the bean is created, so later changes to
     * Common.config_path are not seen by this instance.
     */
    String config_path = Common.config_path;
    Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * On failure the status is 400 and message holds the exception object itself rather than its
     * text, unlike the other methods here.
     */
    @Override
    public JSONObject getConfig() {
        JSONObject res = new JSONObject();
        // Constructor(SystemConfig.class) makes load build a SystemConfig as the document root
        // instead of a plain map.
        Yaml cfg = new Yaml(new Constructor(SystemConfig.class));

        try (FileReader reader = new FileReader(config_path)) {
            SystemConfig config = cfg.load(reader);
            res.put("status", 200);
            res.put("data", JSONObject.toJSON(config));
            res.put("message", "success");
        } catch (Exception e) {
            logger.error(e.toString(), e);
            res.put("status", 400);
            res.put("message", e);
        }
        return res;
    }

    /**
     * Uses only the passed config; nothing is written to the file or to ThreadData, and the single
     * grabbed frame goes through Utils.frame2base64.
     */
    @Override
    public JSONObject capture(SystemConfig config) {
        JSONObject res = new JSONObject();
        // One grabber per request, stopped and released in finally whatever happens
        FrameGrabber grabber = null;
        try {
            // Type 0 treats source as a device index, and String.valueOf lets it arrive as a
            // number or a numeric string: 0 and "0" both open device 0. A non-numeric value throws
            // NumberFormatException and ends as 500.
            if(config.getInput_type() == 0){
                int usb = Integer.parseInt(String.valueOf(config.getSource()));
                grabber = new OpenCVFrameGrabber(usb);
                String os = System.getProperty("os.name");
                // Windows grabbers are switched to the dshow format; other systems keep the
                // grabber default.
                if (os != null && os.toLowerCase().startsWith("windows")) {
                    grabber.setFormat("dshow");
                }
            }else if(config.getInput_type() == 1){
                String file_path = (String) config.getSource();
                grabber = new FFmpegFrameGrabber(file_path);
            }else{
                res.put("status", 400);
                res.put("message", "未知的输入类型");
                return res;
            }

            // start must come before grab; only the first frame delivered is used.
            grabber.start();

            Frame frame = grabber.grab();
            Java2DFrameConverter converter = new Java2DFrameConverter();
            String jpg_base64 = Utils.frame2base64(converter, frame);

            res.put("status", 200);
            res.put("data", jpg_base64);
            res.put("message", "success");


        } catch (Exception e) {
            logger.error(e.toString(), e);
            res.put("status", 500);
            res.put("message", e.getMessage());
        } finally {
            if (grabber != null) {
                try {
                    grabber.stop();
                    grabber.release();
                } catch (FrameGrabber.Exception e) {
                    logger.error(e.toString(), e);
                }
            }
        }
        return res;
    }

    /**
     * Merges only type, view, source and points into the config read from disk, keeping threshold
     * and status fields. An empty file loads as null and is replaced by a fresh SystemConfig. If
     * valueCheck fails, neither the file nor ThreadData changes.
     */
    @Override
    public JSONObject saveInput(SystemConfig config) {
        JSONObject result = new JSONObject();
        Yaml cfg = new Yaml(new Constructor(SystemConfig.class));
        try (FileReader reader = new FileReader(config_path)) {
            SystemConfig old_config = cfg.load(reader);
            if(old_config == null){
                old_config = new SystemConfig();
            }
            if(config.valueCheck()){
                old_config.setInput_type(config.getInput_type());
                old_config.setInput_view(config.getInput_view());
                old_config.setSource(config.getSource());
                old_config.setPoints(config.getPoints());

                // ThreadData is set before the file is written, so a failing write leaves the
                // running values ahead of the file.
                ThreadData.input_view = config.getInput_view();
                ThreadData.source = config.getSource();
                ThreadData.input_type = config.getInput_type();
                ThreadData.cut_points = config.getPoints();
                // Closing the reader before FileWriter reopens and truncates the same file
                // releases the handle; the try-with-resources close that follows has no further
                // effect.
                reader.close();

                FileWriter writer = new FileWriter(config_path);
                cfg.dump(old_config, writer);
                writer.close();
                result.put("status", 200);
                result.put("message", "success");
            }else{
                result.put("message", "存在空值");
                result.put("status", 500);
            }
        } catch (Exception e){
            logger.error(e.toString(), e);
            result.put("message", e.getMessage());
            result.put("status", 500);
        }
        return result;
    }

    /**
     * Accepts 0 to 1 inclusive: 0.5 is stored, while 1.2 returns 400 with nothing changed.
     * ThreadData is set only after the read succeeds.
     */
    @Override
    public JSONObject updateThreshold(float threshold) {
        JSONObject result = new JSONObject();
        Yaml cfg = new Yaml(new Constructor(SystemConfig.class));
        if(threshold < 0 || threshold > 1){
            result.put("message", "阈值超出范围");
            result.put("status", 400);
            return result;
        }

        try {
            FileReader reader = new FileReader(config_path);
            // A file that loads as null makes the setter throw NullPointerException, reported as
            // 500; the same holds for every single-field update below.
            SystemConfig config = cfg.load(reader);
            reader.close();

            config.setThreshold(threshold);
            ThreadData.threshold = threshold;

            FileWriter writer = new FileWriter(config_path);
            cfg.dump(config, writer);
            writer.close();

            result.put("status", 200);
            result.put("message", "success");
        } catch (Exception e){
            logger.error(e.toString(), e);
            result.put("message", e.getMessage());
            result.put("status", 500);
        }

        return result;
    }

    /**
     * Status 0 means detection runs and calls ThreadUtils.restartAllThread, while 1 calls
     * stopAllThread; the number itself is stored unchanged.
     */
    @Override
    public JSONObject updateDetectStatus(int detected_status) {
        JSONObject result = new JSONObject();
        Yaml cfg = new Yaml(new Constructor(SystemConfig.class));
        if(detected_status != 0 && detected_status != 1){
            result.put("message", "不合法的状态码");
            result.put("status", 500);
            return result;
        }
        try {
            // Threads are switched before the file is touched, so if the read or write fails they
            // keep the new state while the file keeps the old value.
            boolean isRunning = (detected_status == 0);
            if(isRunning){
                ThreadUtils.restartAllThread();
            }else{
                ThreadUtils.stopAllThread();
            }
            FileReader reader = new FileReader(config_path);
            SystemConfig config = cfg.load(reader);
            reader.close();

            config.setDetected_status(detected_status);

            FileWriter writer = new FileWriter(config_path);
            cfg.dump(config, writer);
            writer.close();

            result.put("status", 200);
            result.put("message", "success");
        } catch (Exception e){
            logger.error(e.toString(), e);
            result.put("message", e.getMessage());
            result.put("status", 500);
        }

        return result;
    }

    /**
     * Uses the same 0/1 convention: 0 sets ThreadData.save_status to true and 1 to false, while
     * the file stores the number.
     */
    @Override
    public JSONObject updateSaveStatus(int save_status) {
        JSONObject result = new JSONObject();
        Yaml cfg = new Yaml(new Constructor(SystemConfig.class));
        if(save_status != 0 && save_status != 1){
            result.put("message", "不合法的状态码");
            result.put("status", 500);
            return result;
        }
        try {
            // ThreadData is written before the file is read, so a failed read or write still
            // changes the running value; updateSaveTimes and updateSource use the same order.
            ThreadData.save_status =  (save_status == 0);
            FileReader reader = new FileReader(config_path);
            SystemConfig config = cfg.load(reader);
            reader.close();

            config.setSave_status(save_status);

            FileWriter writer = new FileWriter(config_path);
            cfg.dump(config, writer);
            writer.close();

            result.put("status", 200);
            result.put("message", "success");
        } catch (Exception e){
            logger.error(e.toString(), e);
            result.put("message", e.getMessage());
            result.put("status", 500);
        }

        return result;
    }

    @Override
    public JSONObject updateSaveTimes(int cutTime) {
        JSONObject result = new JSONObject();
        Yaml cfg = new Yaml(new Constructor(SystemConfig.class));
        // Only negative values are rejected; 0 passes and is stored in both ThreadData.save_time
        // and the file.
        if(cutTime < 0){
            result.put("message", "Time must great than 0!");
            result.put("status", 500);
            return result;
        }
        try {
            ThreadData.save_time = cutTime;
            FileReader reader = new FileReader(config_path);
            SystemConfig config = cfg.load(reader);
            reader.close();

            config.setSave_time(cutTime);

            FileWriter writer = new FileWriter(config_path);
            cfg.dump(config, writer);
            writer.close();

            result.put("status", 200);
            result.put("message", "success");
        } catch (Exception e){
            logger.error(e.toString(), e);
            result.put("message", e.getMessage());
            result.put("status", 500);
        }

        return result;
    }

    @Override
    public JSONObject updateSource(String source) {
        JSONObject result = new JSONObject();
        Yaml cfg = new Yaml(new Constructor(SystemConfig.class));
        // An empty string is rejected before any file access. A stored string source still works
        // for capture's device branch when it is numeric, because that branch parses via
        // String.valueOf.
        if(source.isEmpty()){
            result.put("message", "Time must great than 0!");
            result.put("status", 500);
            return result;
        }
        try {
            ThreadData.source = source;
            FileReader reader = new FileReader(config_path);
            SystemConfig config = cfg.load(reader);
            reader.close();

            config.setSource(source);

            FileWriter writer = new FileWriter(config_path);
            cfg.dump(config, writer);
            writer.close();

            result.put("status", 200);
            result.put("message", "success");
        } catch (Exception e){
            logger.error(e.toString(), e);
            result.put("message", e.getMessage());
            result.put("status", 500);
        }

        return result;
    }

    @Override
    public JSONObject changeInputType(int input_type) {
        JSONObject result = new JSONObject();
        Yaml cfg = new Yaml(new Constructor(SystemConfig.class));
        // Accepts 0, 1 and 2, but capture only handles 0 and 1, so after storing 2, capture calls
        // with that config answer 400.
        if(input_type < 0 || input_type > 2){
            result.put("message", "Illegal input_type");
            result.put("status", 500);
            return result;
        }
        try {
            FileReader reader = new FileReader(config_path);
            SystemConfig config = cfg.load(reader);
            reader.close();

            config.setInput_type(input_type);
            ThreadData.input_type = input_type;

            FileWriter writer = new FileWriter(config_path);
            cfg.dump(config, writer);
            writer.close();

            result.put("status", 200);
            result.put("message", "success");
        } catch (Exception e){
            logger.error(e.toString(), e);
            result.put("message", e.getMessage());
            result.put("status", 500);
        }

        return result;
    }
}
