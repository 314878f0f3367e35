/*
 * Converts video frames between JavaCV Frame, OpenCV Mat, BufferedImage, JPEG bytes and Base64
 * text, and shrinks images with Imgproc.resize. The synchronized methods all lock on the Utils
 * class, so calls that use the shared static converter run one at a time; the resize methods take
 * no lock and build their own converter.
 */
package airport.cargos.demo.web_common_demo.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.bytedeco.javacv.OpenCVFrameConverter;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
    //javacv to bytes
    static Java2DFrameConverter converter = new Java2DFrameConverter();
    static OpenCVFrameConverter.ToOrgOpenCvCoreMat converter2 = new OpenCVFrameConverter.ToOrgOpenCvCoreMat();
    static Base64.Encoder encoder = Base64.getEncoder();
    static Logger logger = LoggerFactory.getLogger(Utils.class);

    /**
     * Encodes a Mat as JPEG bytes by way of a Frame and a BufferedImage; if writing fails the
     * error is logged and whatever reached the stream is returned, possibly an empty array.
     */
    public synchronized static byte[] mat2bytes(Mat mat) {
        Frame frame = new OpenCVFrameConverter.ToOrgOpenCvCoreMat().convert(mat);
        BufferedImage bufferedImage = converter.convert(frame);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ImageIO.write(bufferedImage, "jpg", baos);
        } catch (IOException e) {
            logger.error(e.toString(), e);
        }
        return baos.toByteArray();
    }

    /**
     * Uses the caller's Java2DFrameConverter for the image step but the shared converter2 for the
     * Mat step.
     */
    public synchronized static String mat2base64(Java2DFrameConverter converter, Mat mat) {
        Frame frame = converter2.convert(mat);
        return frame2base64(converter, frame);
    }

    /**
     * Returns the frame's JPEG bytes as one Base64 string; on a write error the string covers only
     * the bytes already written.
     */
    public synchronized static String frame2base64(Java2DFrameConverter converter, Frame frame) {
        BufferedImage bufferedImage = converter.convert(frame);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ImageIO.write(bufferedImage, "jpg", baos);
        } catch (IOException e) {
            logger.error(e.toString(), e);
        }
        byte[] bytes = baos.toByteArray();
        // encodeToString gives one continuous Base64 string with no line breaks.
        String jpg_base64 = encoder.encodeToString(bytes).trim();
        jpg_base64 = jpg_base64.replaceAll("\n", "").replaceAll("\r", "");
        return jpg_base64;
    }

    public synchronized static BufferedImage mat2bufferImage(Java2DFrameConverter converter, OpenCVFrameConverter.ToOrgOpenCvCoreMat converter2, Mat mat) {
        Frame frame = converter2.convert(mat);
        return converter.convert(frame);
    }

    public synchronized static BufferedImage frame2BufferedImage(Frame frame) {
        return converter.convert(frame);
    }

    /**
     * Same JPEG encoding as mat2bytes, used by PlayVideoThread for the displayed frame.
     */
    public synchronized static byte[] bufferedImage2bytes(BufferedImage bufferedImage) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ImageIO.write(bufferedImage, "jpg", baos);
        } catch (IOException e) {
            logger.error(e.toString(), e);
        }
        byte[] bytes = baos.toByteArray();

        return bytes;
    }

    /**
     * Halves width and height with integer division, so a 1921 by 1081 frame becomes 960 by 540.
     */
    public static Mat resize(Frame frame) {
        Mat srcMat = new OpenCVFrameConverter.ToOrgOpenCvCoreMat().convert(frame);
        //设置缩放后的图像大小
        int newWidth = srcMat.width() / 2;
        int newHeight = srcMat.height() / 2;
        Size newSize = new Size(newWidth, newHeight);

        //创建目标图像
        Mat dstMat = new Mat();

        //调整图像大小
        Imgproc.resize(srcMat, dstMat, newSize);
        return dstMat;
    }

    /**
     * Divides each side by scale with integer division: scale 3 turns 1280 by 720 into 426 by 240,
     * and scale 0 throws ArithmeticException.
     */
    public static Mat resize(Mat srcMat, int scale) {
        //设置缩放后的图像大小
        int newWidth = srcMat.width() / scale;
        int newHeight = srcMat.height() / scale;
        Size newSize = new Size(newWidth, newHeight);

        //创建目标图像
        Mat dstMat = new Mat();

        //调整图像大小
        Imgproc.resize(srcMat, dstMat, newSize);
        return dstMat;
    }

}
