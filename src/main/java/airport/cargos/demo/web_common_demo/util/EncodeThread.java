/*
 * Reads frames from a camera or a stream source and feeds them into the detection pipeline. A
 * single static grabber is chosen by ThreadData.input_type and set up by init_grabber, which the
 * constructor calls and which stops any earlier grabber first. run grabs frames, encodes each as
 * base64 JPEG and queues it with its Mat on ThreadData.read_queue. End of input, or an I/O or
 * interrupt error, releases the grabber and queues a STOP_FLAG item that the next stages forward
 * to shut down.
 */
package airport.cargos.demo.web_common_demo.util;

import airport.cargos.demo.web_common_demo.common.Common;
import airport.cargos.demo.web_common_demo.common.OpenCV;
import airport.cargos.demo.web_common_demo.common.ThreadData;
import airport.cargos.demo.web_common_demo.entity.DetectedResult;
import airport.cargos.demo.web_common_demo.entity.SystemConfig;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import lombok.SneakyThrows;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.bytedeco.javacv.OpenCVFrameConverter;
import org.bytedeco.javacv.OpenCVFrameGrabber;
import org.opencv.core.Mat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

public class EncodeThread extends Thread{

    String config_path = Common.config_path;
    Logger logger = LoggerFactory.getLogger(getClass());
    private static volatile FrameGrabber grabber;

    /**
     * Construction fails with a RuntimeException when the input type is neither 0 nor 1, or when
     * no camera index is found.
     */
    public EncodeThread() throws FrameGrabber.Exception{
        if (!init_grabber())
            throw new RuntimeException("未知的输入类型");
    }

    public static boolean init_grabber() throws FrameGrabber.Exception{
        if (ThreadData.input_type==0){
            OpenCV cv = new OpenCV();
            int cameraIndex = cv.getCameraIndex();

            // A result of -1 means no camera was found; the old grabber is then left untouched.
            if (cameraIndex==-1)
                return false;

            if (grabber!=null){
                grabber.stop();
                grabber.release();
            }

            // The static field is volatile, so the run loop sees the new grabber on its next grab.
            grabber = new OpenCVFrameGrabber(cameraIndex);
            String os = System.getProperty("os.name");

            if (os != null && os.toLowerCase().startsWith("windows")) {
                //设置输入格式为dshow
                grabber.setFormat("dshow");
            }
            grabber.start();
        }else if (ThreadData.input_type==1){
            if (grabber!=null){
                grabber.stop();
                grabber.release();
            }
            // ThreadData.source is passed as text to FFmpeg, which opens it as a file or URL.
            grabber = new FFmpegFrameGrabber(String.valueOf(ThreadData.source));
            grabber.start();
        }else {
            return false;
        }
        return true;
    }

    @SneakyThrows
    @Override
    public void run() {
        Java2DFrameConverter converter = new Java2DFrameConverter();

        logger.info("EncodeThread  Start");
        while (ThreadData.isRunning) {
            try {
                Frame grab = grabber.grab();
                // A null frame means the input has ended; the grabber is released and the stop
                // flag starts the shutdown of the downstream threads.
                if (grab==null){
                    logger.info("release");
                    grabber.stop();
                    grabber.release();
                    DetectedResult result = new DetectedResult();
                    result.setLabel(ThreadData.STOP_FLAG);
                    ThreadData.read_queue.put(result);
                    ThreadData.STOP = false;
                    logger.info("------------Stop EncodeThread-----------");
                    break;
                }
                // Frames without image data, such as audio-only frames, are skipped.
                if (grab.image==null){
                    continue ;
                }
                Mat mat = new OpenCVFrameConverter.ToOrgOpenCvCoreMat().convert(grab);
                // The base64 text travels in the result's label field for the detection request,
                // while the Mat is kept for drawing.
                String jpg_base64 = Utils.mat2base64(converter, mat);

                DetectedResult result = new DetectedResult(jpg_base64,mat);
                ThreadData.read_queue.put(result);
            }catch (IOException | InterruptedException e) {
                // On failure, detected_status in the YAML config at config_path is set to 1 and
                // written back before the grabber is released.
                Yaml config = new Yaml(new Constructor(SystemConfig.class));
                FileReader fileReader = new FileReader(config_path);
                SystemConfig systemConfig = config.load(fileReader);
                fileReader.close();
                systemConfig.setDetected_status(1);
                FileWriter writer = new FileWriter(config_path);
                config.dump(systemConfig,writer);
                writer.close();

                logger.error(e.toString(),e);
                if (grabber != null) {
                    try {
                        grabber.stop();
                        grabber.release();
                    } catch (FrameGrabber.Exception ex) {
                        logger.error("Error stopping grabber", ex);
                    }
                }
                DetectedResult result = new DetectedResult();
                result.setLabel(ThreadData.STOP_FLAG);
                ThreadData.read_queue.put(result);
                logger.info("------------Stop EncodeThread-----------");
                break;
            }
        }
    }
}
