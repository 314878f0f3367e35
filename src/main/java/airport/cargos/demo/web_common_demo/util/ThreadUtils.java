/*
 * Starts, stops and restarts the four pipeline threads (encode, detect, draw, play) on a shared
 * thread pool, setting ThreadData.isRunning and clearing the shared queues on stop.
 * restartAllThread reloads configuration before it stops and starts them.
 */
package airport.cargos.demo.web_common_demo.util;

import airport.cargos.demo.web_common_demo.common.ThreadData;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.tomcat.util.threads.ThreadPoolExecutor;
import org.bytedeco.javacv.FrameGrabber;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadUtils {

    static BlockingQueue<Runnable> thread_queue;
    static ThreadPoolExecutor threadPool;
    static Logger logger = LoggerFactory.getLogger(ThreadUtils.class);

    public static void startAllThread() throws FrameGrabber.Exception {
        ThreadData.isRunning = true;
        //线程池
        thread_queue = new LinkedBlockingQueue<Runnable>();
        // With a core size of 4, each of the four long-running tasks submitted below gets its own
        // new thread instead of waiting in the queue.
        threadPool = new ThreadPoolExecutor(4, 5, 60, TimeUnit.SECONDS, thread_queue);
        //线程
        EncodeThread encodeThread = new EncodeThread();
        DetectThread detectThread = new DetectThread();
        DrawThread drawThread = new DrawThread();
        PlayVideoThread playVideoThread = new PlayVideoThread();
        threadPool.execute(encodeThread);
        threadPool.execute(detectThread);
        threadPool.execute(drawThread);
        threadPool.execute(playVideoThread);
    }

    public static void stopAllThread() throws InterruptedException {
        logger.info("shutdown start");
        if (threadPool != null) {
            // shutdownNow interrupts the running tasks, and the wait then gives them up to 10
            // seconds; status is false if they are still running.
            threadPool.shutdownNow();
            logger.info("shutdownNow");
            boolean status = threadPool.awaitTermination(10, TimeUnit.SECONDS);
            logger.info("status:{}", status);
        }
        ThreadData.isRunning = false;
        ThreadData.read_queue.clear();
        ThreadData.detect_queue.clear();
        ThreadData.draw_queue.clear();
    }

    public static void restartAllThread() throws Exception {
        // Configuration is reloaded first so the threads created by startAllThread see the new
        // settings.
        ThreadData.load_config();
        stopAllThread();
        startAllThread();
    }
}
