/*
 * Runs forever as a background thread that, once an hour, frees disk space by deleting old videos
 * and contraband images. Each pass reloads the configuration, then checks the video partition and
 * the image partition separately. Only when a partition's usable space falls under 10% of its
 * total are its records older than the configured number of days deleted. Deletion goes through
 * the matching service, which returns a JSON result that is logged.
 */
package airport.cargos.demo.web_common_demo.util;

import airport.cargos.demo.web_common_demo.Bootstrap;
import airport.cargos.demo.web_common_demo.common.ThreadData;
import airport.cargos.demo.web_common_demo.entity.ContrabandImage;
import airport.cargos.demo.web_common_demo.entity.VideoModule;
import airport.cargos.demo.web_common_demo.service.ContrabandImageService;
import airport.cargos.demo.web_common_demo.service.VideoModuleService;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoDeleteFiles extends Thread{



    Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Both services are looked up from Bootstrap.ac when the object is built, so the thread can
     * only be constructed once Bootstrap.ac is set.
     */
    VideoModuleService videoModuleService = Bootstrap.ac.getBean(VideoModuleService.class);
    ContrabandImageService contrabandImageService = Bootstrap.ac.getBean(ContrabandImageService.class);

    @Override
    public void run() {
        while(true){
            try {
                // Reloaded on every pass, so changes to the paths and keep times take effect
                // without restarting the thread.
                ThreadData.load_config();
                File video_directory = new File(ThreadData.video_path);
                // 获取分区的剩余空间大小和总空间大小
                long availableSpace = video_directory.getUsableSpace();
                long totalSpace = video_directory.getTotalSpace();

                // 计算分区的可用空间比例
                double ratio = (double) availableSpace / totalSpace;
                // If the path does not exist, both sizes are 0, the ratio is NaN and this
                // comparison is false, so nothing is deleted.
                if (ratio < 0.1) {
                    List<VideoModule> videos = videoModuleService.list_all_data();
                    for(VideoModule videoModule: videos){
                        Timestamp upload_date = videoModuleService.findTimeById(videoModule.getId());
                        // Whole days by integer division: an upload 47 hours old counts as 1 day,
                        // so with a keep time of 2 it is kept.
                        long days = (System.currentTimeMillis()-upload_date.getTime()) / (1000 * 60 * 60 * 24);
                        if (days>=ThreadData.video_save_time){
                            JSONObject object = videoModuleService.destroy(videoModule.getId());
                            logger.info("delete video {} result:{}",videoModule.getId(),object.toJSONString());
                        }
                    }
                }
                File image_directory = new File(ThreadData.image_path);
                // 获取分区的剩余空间大小和总空间大小
                long availableSpace2 = image_directory.getUsableSpace();
                long totalSpace2 = image_directory.getTotalSpace();

                // 计算分区的可用空间比例
                double ratio2 = (double) availableSpace2 / totalSpace2;
                if (ratio2 < 0.1) {
                    List<ContrabandImage> contrabandImages = contrabandImageService.findAll();
                    for(ContrabandImage image: contrabandImages){
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The stored time must match the pattern above; a parse failure throws to
                        // the outer catch and ends this pass for the remaining images.
                        Date upload_date = formatter.parse(image.getTime());
                        long days = (System.currentTimeMillis()-upload_date.getTime()) / (1000 * 60 * 60 * 24);
                        if (days>=ThreadData.image_save_time){
                            JSONObject object = contrabandImageService.deleteContrabandImage(image.getId());
                            logger.info("delete image {} result:{}",image.getOriginalImagePath(),object.toJSONString());
                        }
                    }
                }
            }catch (Exception e){
                logger.error(e.toString(),e);
            }
            // The wait is outside the pass's try, so a pass that fails also waits an hour.
            try {
                Thread.sleep(60*60*1000);
            }catch (InterruptedException e){
                logger.error(e.toString(),e);
            }
        }
    }
}
