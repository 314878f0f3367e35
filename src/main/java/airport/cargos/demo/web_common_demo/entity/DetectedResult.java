/*
 * Carries one detection outcome. It holds a label with a copied video frame, or a label or JSON
 * result with a copied OpenCV image, plus an optional image list, and Lombok generates its
 * accessors.
 */
package airport.cargos.demo.web_common_demo.entity;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import org.bytedeco.javacv.Frame;
import org.opencv.core.Mat;

@Data
public class DetectedResult {
    private String label;
    private Frame frame;
    private Mat mat;
    private List<String> image_list;
    private JSONObject detect_result;

    public DetectedResult() {}

    public DetectedResult(String label, Frame frame) {
        this.label = label;
        this.frame = frame.clone();
    }

    /**
     * Keeps a clone and releases the caller's Mat, so the caller must not use that Mat afterwards.
     */
    public DetectedResult(String label, Mat mat) {
        this.label = label;
        this.mat = mat.clone();
        mat.release();
    }

    public DetectedResult(JSONObject detect_result, Mat mat) {
        this.detect_result = detect_result;
        this.mat = mat.clone();
        mat.release();
    }

    /**
     * detect_result is left out of this text.
     */
    @Override
    public String toString() {
        return "DetectedResult{" +
                "label='" + label + '\'' +
                ", frame=" + frame +
                ", mat=" + mat +
                ", image_list=" + image_list +
                '}';
    }
}
