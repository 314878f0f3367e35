/*
 * Turns detection results into annotated frames and saves evidence images. Items come from
 * ThreadData.detect_queue; the frame is scaled, a gray box and id are drawn for every tracked
 * object, and red boxes with confidence are drawn for each of its labels whose name is in the
 * enabled list. The drawn frame then goes to ThreadData.draw_queue. The first time a label is seen
 * on a tracked id, both the annotated and the plain frame are written as JPEGs under
 * ThreadData.image_path and recorded through ContrabandImageService. A STOP_FLAG item is forwarded
 * and ends the loop.
 */
package airport.cargos.demo.web_common_demo.util;

import airport.cargos.demo.web_common_demo.Bootstrap;
import airport.cargos.demo.web_common_demo.common.ThreadData;
import airport.cargos.demo.web_common_demo.entity.ContrabandImage;
import airport.cargos.demo.web_common_demo.entity.DetectedResult;
import airport.cargos.demo.web_common_demo.service.ContrabandImageService;
import airport.cargos.demo.web_common_demo.service.DetectSetService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.bytedeco.javacv.Java2DFrameConverter;
import org.bytedeco.javacv.OpenCVFrameConverter;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrawThread extends Thread{

    static Logger logger = LoggerFactory.getLogger(DrawThread.class);
    static Rect rect = new Rect();
    static Scalar color = new Scalar(0,255,0);

    static ContrabandImageService contrabandImageService = Bootstrap.ac.getBean(ContrabandImageService.class);

    static DetectSetService detectSetService = Bootstrap.ac.getBean(DetectSetService.class);

    /**
     * Volatile so that a reload by updateLabels, possibly from another thread, is seen by the
     * drawing loop on its next lookup; if the lookup fails, the previous list stays.
     */
    static volatile List<String> label_names;

    public static void updateLabels(){
        try{
            label_names = detectSetService.findByStatus();
            logger.info(label_names.toString());
        }catch (Exception e){
            logger.error(e.toString(),e);
        }
    }

    @Override
    public void run() {

        updateLabels();

        int scale=ThreadData.scale;
        Font font = new Font("SimHei",Font.PLAIN,48/scale);
        int k=0;
        // Maps each tracked id to the labels already handled for it, which limits saving to the
        // first sighting of a label per id.
        HashMap<String,HashMap<String,Boolean>> last_ids = new HashMap<>();
        // Per label, the time and left x of its last sighting, used to skip near-duplicate saves.
        HashMap<String,Long> last_labels_time = new HashMap<>();
        HashMap<String,Integer> last_labels_position = new HashMap<>();
        Java2DFrameConverter converter = new Java2DFrameConverter();
        OpenCVFrameConverter.ToOrgOpenCvCoreMat converter2 = new OpenCVFrameConverter.ToOrgOpenCvCoreMat();
        JSONObject last_label_dict = new JSONObject();

        logger.info("DrawThread start");
        // This is the shared array in ThreadData, so zeroing the first offset here also changes it
        // for every other user of it.
        int[][] cut_points = ThreadData.cut_points;
        cut_points[0][0]=0;
        cut_points[0][1]=0;

        boolean isFirst = true;
        while(ThreadData.isRunning){
            try{
                DetectedResult detectedResult = ThreadData.detect_queue.take();
                if (detectedResult.getLabel().equals(ThreadData.STOP_FLAG)) {
                    DetectedResult result = new DetectedResult();
                    result.setLabel(ThreadData.STOP_FLAG);
                    ThreadData.draw_queue.put(result);
                    logger.info("-----------Stop DrawThread-----------");
                    break;
                }

                long startTime=System.currentTimeMillis();

                // The detect result carries label boxes per id under label, track boxes per id
                // under track_result, and an isDetect flag.
                JSONObject label_dict = detectedResult.getDetect_result().getJSONObject("label");
                JSONObject track_result = detectedResult.getDetect_result().getJSONObject("track_result");
                int isDetect = detectedResult.getDetect_result().getIntValue("isDetect");

                Mat mat = detectedResult.getMat();
                if (scale!=1)
                    mat=Utils.resize(mat,scale);
                // The font is sized once from the first frame: a frame 1920 pixels wide gives size
                // 48.
                if (isFirst){
                    font = new Font("SimHei",Font.PLAIN,mat.width()/40);
                    isFirst=false;
                }
                BufferedImage image = Utils.mat2bufferImage(converter, converter2, mat);
                // A copy taken before any drawing, so the plain image saved later has no boxes.
                BufferedImage original_image = new BufferedImage(image.getWidth(), image.getHeight(),image.getType());
                Graphics2D g = original_image.createGraphics();
                g.drawImage(image,0,0,null);
                g.dispose();
                Graphics2D g2d = image.createGraphics();
                g2d.setFont(font);
                g2d.setStroke(new BasicStroke(3));

                // Only a result with isDetect 0 carries fresh labels; otherwise the labels of the
                // last such result are drawn against the new track boxes.
                if (isDetect==0)
                    last_label_dict = label_dict;
                else
                    label_dict = last_label_dict;


                Set<String> ids = track_result.keySet();
                Set<String> label_ids = track_result.keySet();
                int count=0;
                for (String id : ids) {
                    JSONArray trunk_box = track_result.getJSONArray(id);

                    g2d.setColor(Color.GRAY);
                    // Track boxes are shifted by the first cut point, then divided by scale when
                    // drawn to match the resized frame.
                    int trunk_x1 = cut_points[0][0]+trunk_box.getIntValue(0);
                    int trunk_y1 = cut_points[0][1]+trunk_box.getIntValue(1);
                    int trunk_x2 = cut_points[0][0]+trunk_box.getIntValue(2);
                    int trunk_y2 = cut_points[0][1]+trunk_box.getIntValue(3);
                    String showId = String.format("%s", id);


                    g2d.drawString(showId,trunk_x1/scale,trunk_y1/scale);
                    g2d.drawRect(trunk_x1/scale,trunk_y1/scale,(trunk_x2-trunk_x1)/scale,(trunk_y2-trunk_y1)/scale);

                    // The check comes after drawing, so 16 track boxes are drawn but labels only
                    // for the first 15 ids.
                    if (++count>15)
                        break;


                    if (!label_ids.contains(id))
                        continue;
                    JSONArray labels = label_dict.getJSONArray(id);
                    if (labels==null)
                        continue;
                    g2d.setColor(Color.RED);
                    int i = 0;

                    for(int j=0;j<labels.size();j++) {
                        JSONObject jsonObject = labels.getJSONObject(j);
                        JSONArray xyxy = jsonObject.getJSONArray("xyxy");
                        // Label boxes are relative to their track box's shifted top-left corner
                        // and are scaled after adding it.
                        int x1 = (trunk_x1+xyxy.getIntValue(0))/scale;
                        int y1 = (trunk_y1+xyxy.getIntValue(1))/scale;
                        int x2 = (trunk_x1+xyxy.getIntValue(2))/scale;
                        int y2 = (trunk_y1+xyxy.getIntValue(3))/scale;
                        String label = jsonObject.getString("label");
                        if (!label_names.contains(label))
                            continue;

                        String showText = String.format("%s %.2f",label,jsonObject.getFloat("conf"));

                        g2d.drawString(showText,x1,y1);
                        g2d.drawRect(x1,y1,x2-x1,y2-y1);

                        // Saving is considered only when this id has not had this label yet; the
                        // pair is marked before the time and position check, so a skipped save is
                        // not retried for the same id.
                        if (!last_ids.containsKey(id) || !last_ids.get(id).getOrDefault(label,false)){

                            if (!last_ids.containsKey(id))
                                last_ids.put(id,new HashMap<>());

                            last_ids.get(id).put(label,true);

                            boolean save_flag=true;
                            // Also skipped: the same label within 1 s and 50 px of the time and x
                            // recorded for it. Those maps are refreshed at every sighting, so they
                            // hold the last one.
                            if (last_labels_time.containsKey(label) && (System.currentTimeMillis()-last_labels_time.get(label))<=1*1000
                                    && Math.abs(x1-last_labels_position.get(label))<=50)
                                save_flag=false;

                            if (save_flag){
                                // 分别保存带检测框的图片和原图
                                File file = new File(ThreadData.image_path+label+"_"+System.currentTimeMillis()+"_detected.jpg");
                                // At this point the annotated image holds only the boxes drawn so
                                // far in this frame.
                                ImageIO.write(image,"jpg",file);

                                // The two file names take separate timestamps, so they can differ
                                // by a millisecond.
                                File file2 = new File(ThreadData.image_path+label+"_"+System.currentTimeMillis()+".jpg");
                                ImageIO.write(original_image,"jpg",file2);


                                System.out.println(label+":"+file.getAbsolutePath());
                                contrabandImageService.saveContrabandImage(new ContrabandImage(label, i+1, file2.getAbsolutePath(), file.getAbsolutePath()));
                            }

                        }

                        last_labels_time.put(label,System.currentTimeMillis());
                        last_labels_position.put(label,x1);
                    }
                }

                // Every tracked id gets an entry, even one without labels, so it counts toward the
                // size limit below.
                for (String id : ids) {
                    if (!last_ids.containsKey(id))
                        last_ids.put(id,new HashMap<>());
                }
                g2d.dispose();

                // Once more ids are held than ThreadData.last_labels allows, all are forgotten and
                // their labels can be saved again.
                if (last_ids.size()>ThreadData.last_labels)
                    last_ids.clear();

                ThreadData.draw_queue.put(new DetectedResult("",converter.convert(image)));
            }catch (Exception e){
                // A frame that fails, for example because its result lacks the label or
                // track_result object, is logged and not passed on.
                logger.error(e.toString(),e);
            }
        }
    }
}
