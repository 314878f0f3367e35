/*
 * Takes detection results from the shared draw queue, records each frame into an H.264 MP4 file,
 * and publishes the frame as JPEG bytes in ThreadData.current_frame. initOutput creates the
 * recorder from the first frame's size and sets the static name and path fields for the current
 * segment. While saving is on, the segment is closed every save_time minutes, a background thread
 * compresses it with an external ffmpeg run and registers it through VideoModuleService, and a new
 * segment starts. A result labelled ThreadData.STOP_FLAG closes the recorder and ends the loop.
 */
package airport.cargos.demo.web_common_demo.util;

import airport.cargos.demo.web_common_demo.Bootstrap;
import airport.cargos.demo.web_common_demo.common.ThreadData;
import airport.cargos.demo.web_common_demo.entity.DetectedResult;
import airport.cargos.demo.web_common_demo.entity.VideoModule;
import airport.cargos.demo.web_common_demo.service.VideoModuleService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayVideoThread extends Thread {
    Logger logger = LoggerFactory.getLogger(this.getClass());
    protected FrameRecorder recorder = null;
    /**
     * Looked up from the Spring context in Bootstrap.ac when the class loads, so that context must
     * exist before PlayVideoThread is first used.
     */
    static VideoModuleService videoModuleService = Bootstrap.ac.getBean(VideoModuleService.class);
    /**
     * The recorder writes to temp_video_path, and video_path names the compressed output;
     * initOutput overwrites all four fields for each new segment.
     */
    static String video_path;
    static String video_name;
    static String temp_video_name;
    static String temp_video_path;

    protected void initOutput(int width, int height) throws Exception {
        // Both names share one timestamp in this pattern, giving <stamp>.mp4 for the raw recording
        // and <stamp>_compress.mp4 for the compressed copy, both under ThreadData.video_path.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
        Date date = new Date();
        String formattedDate = formatter.format(date);
        video_name = formattedDate + "_compress.mp4";
        video_path = ThreadData.video_path + video_name;
        temp_video_name = formattedDate + ".mp4";
        temp_video_path = ThreadData.video_path + temp_video_name;
        // The last argument is the audio channel count, so with 0 the file holds video only.
        recorder = new FFmpegFrameRecorder(temp_video_path, width, height, 0);
        recorder.setFormat("mp4");
        recorder.setFrameRate(ThreadData.frame_rate);
        logger.info("width={},height={},frame_rate={}", width, height, ThreadData.frame_rate);
        recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
        recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
        recorder.setOption("vprofile", "high");
        recorder.setVideoQuality(1);
        recorder.start();
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        int i = 0;
        logger.info("PlayVideoThread Start");
        while (ThreadData.isRunning) {
            try {
                DetectedResult result = ThreadData.draw_queue.take();
                if (!result.getLabel().equals(ThreadData.STOP_FLAG)) {
                    Frame frame = result.getFrame();
                    // The frame size is known only once a frame arrives, so the recorder is opened
                    // here on first use.
                    if (recorder == null) {
                        initOutput(frame.imageWidth, frame.imageHeight);
                    }
                    recorder.record(frame);
                    //展示
                    synchronized (ThreadData.object) {
                        ThreadData.current_frame = Utils.bufferedImage2bytes(Utils.frame2BufferedImage(frame));
                    }

                    //保存
                    if (ThreadData.save_status) {
                        // save_time is in minutes: with save_time 5 the segment is cut once more
                        // than 300000 ms have passed since startTime.
                        if (System.currentTimeMillis() - startTime > ThreadData.save_time * 60 * 1000L) {
                            recorder.close();
                            logger.info("保存视频");
                            String directoryName = System.getProperty("user.dir");
                            // Copies are taken because initOutput below reassigns the static
                            // fields before the compression thread reads them.
                            String video_name_copy = video_name;
                            String temp_video_name_copy = temp_video_name;
                            String video_path_copy = video_path;
                            String temp_video_path_copy = temp_video_path;
                            Thread t = new Thread(() -> {
                                Process process = null;
                                try {
                                    long start_time = System.currentTimeMillis();
                                    // ffmpeg is run from dll/ffmpeg/bin under the working
                                    // directory and re-encodes the raw file into video_path_copy;
                                    // -y overwrites an existing output.
                                    String cmd = directoryName + "/dll/ffmpeg/bin/ffmpeg -y -i " + temp_video_path_copy + " -c:a copy -c:v libx264 -profile:v high -r 30 -crf 30 -b:v 200k  -movflags +faststart " + video_path_copy + " -hwaccel cuvid -threads 1";
                                    process = Runtime.getRuntime().exec(cmd);
                                    logger.info("开始压缩");
                                    new DealProcessStream(process.getInputStream()).start();
                                    new DealProcessStream(process.getErrorStream()).start();
                                    int exitValue = process.waitFor();
                                    logger.info("压缩耗时：{}s", (System.currentTimeMillis() - start_time) / 1000);
                                    // On success the raw file is deleted and the compressed file
                                    // is registered; a nonzero exit registers the raw file
                                    // instead, as does the catch block below.
                                    if (exitValue == 0) {
                                        logger.info("压缩成功！");
                                        Files.deleteIfExists(Paths.get(temp_video_path_copy));
                                        VideoModule videoModule = new VideoModule(video_name_copy, video_path_copy, "检测视频", "auto");
                                        videoModuleService.create(videoModule);
                                    } else {
                                        logger.info("压缩失败！");
                                        VideoModule videoModule = new VideoModule(temp_video_name_copy, temp_video_path_copy, "检测视频", "auto");
                                        videoModuleService.create(videoModule);
                                    }
                                } catch (Exception e) {
                                    logger.info("压缩失败，出现异常：{}", e.toString());
                                    VideoModule videoModule = new VideoModule(temp_video_name_copy, temp_video_path_copy, "检测视频", "auto");
                                    videoModuleService.create(videoModule);
                                } finally {
                                    if (process != null) process.destroy();
                                }

                            });
                            t.start();
                            // The timer restarts before the new segment opens, so the next cut
                            // comes save_time minutes after this one.
                            startTime = System.currentTimeMillis();
                            initOutput(frame.imageWidth, frame.imageHeight);
                        }
                    }
                    Thread.sleep(50);
                } else {
                    // The stop marker closes the open segment without compressing or registering
                    // it, then clears isRunning for every thread that checks it.
                    if (recorder != null) recorder.close();
                    logger.info("------------Stop PlayVideoThread-----------");
                    ThreadData.isRunning = false;
                    break;
                }
            } catch (Exception e) {
                // Exceptions, including an interrupt during take, are only logged, and the loop
                // goes on while isRunning stays true.
                logger.error(e.toString(), e);
            }
        }
    }
}
