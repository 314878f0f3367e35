/*
 * Drives the detection pipeline end to end against a fake detection service. detector starts a
 * MockWebServer that answers each request with one fixed track and one box of the given label.
 * start rewrites the configuration through editConfig and turns detection on with status=0;
 * status=1 later turns it off. waitFor polls a condition every 100 ms up to 600 times, about a
 * minute, then asserts it, so a timeout fails the test. Both tests read the static
 * ThreadData.isRunning and ThreadUtils.threadPool to tell when the workers have stopped.
 */
package airport.cargos.demo.web_common_demo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import airport.cargos.demo.web_common_demo.RunningApp;
import airport.cargos.demo.web_common_demo.common.ThreadData;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Test;

class PipelineTest extends RunningApp {

    // A detection service that finds one track with the given label, in the reply's form
    static MockWebServer detector(String label) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                JSONObject body = JSONObject.parseObject(request.getBody().readUtf8());
                // Requests without an image string longer than 100 characters, or without a
                // threshold, get "{}", so a malformed request yields no track instead of a
                // detection.
                boolean valid = body.getString("image").length() > 100 && body.containsKey("threshold");
                // Track 7 spans [20,30,60,60] in frame pixels; its label box xyxy counts from the
                // track's own corner, 60-20=40 wide and 60-30=30 high.
                return new MockResponse().setBody(valid ? "{\"isDetect\":0,\"track_result\":{\"7\":[20,30,60,60]},"
                        + "\"label\":{\"7\":[{\"label\":\"" + label + "\",\"conf\":0.9,\"xyxy\":[0,0,40,30]}]}}" : "{}");
            }
        });
        server.start();
        return server;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        // The condition is checked again after the loop, so the assertion fails if all 600 tries
        // ran out.
        assertTrue(condition.getAsBoolean());
    }

    // Detection on, as a person turns it on, for a source video with saving (rotating at each frame) on or off
    static void start(MockWebServer server, String source, int saveStatus) throws Exception {
        editConfig(config -> {
            config.setInput_type(1);
            config.setSource(source);
            config.setDetect_url(server.url("/detect").toString());
            config.setSave_status(saveStatus);
            config.setSave_time(0);
        });
        assertEquals(200, get("/SystemConfiguration/updateDetectStatus?status=0").getIntValue("status"));
    }

    int videoCount() {
        return get("/video/getAll?pageNum=1&pageSize=1").getJSONObject("pageInfo").getIntValue("total");
    }

    @Test
    void videoToSnapshotsLiveFrameAndRecordings() throws Exception {
        String label = "p" + System.nanoTime();
        get("/cateSetting/addCategory?categoryName=pipeline&name={n}", label);
        makeVideo("pipeline.mp4", 20);
        // The record count is taken before the run so the wait at the end can spot a new recording
        // even when others already exist.
        int videos = videoCount();
        try (MockWebServer server = detector(label)) {
            start(server, "pipeline.mp4", 0);
            // the workers stop by themselves at the end of the video
            waitFor(() -> !ThreadData.isRunning && ThreadUtils.threadPool.getActiveCount() == 0);
            // At least one detection request is expected for each of the 20 passed to makeVideo.
            assertTrue(server.getRequestCount() >= 20);
        }

        JSONArray snapshots = post("/dataQuery/findByCondition", Map.of("name", label, "place", "", "timeMap", Map.of("startTime", "", "endTime", ""))).getJSONArray("data");
        assertEquals(1, snapshots.size(), "one snapshot pair for one track and label");
        assertTrue(new File(snapshots.getJSONObject(0).getString("originalImagePath")).exists());
        assertTrue(new File(snapshots.getJSONObject(0).getString("detectedImagePath")).exists());

        BufferedImage live = ImageIO.read(new ByteArrayInputStream(bytes("/realTimeVideo/videoStream?viewMethod=1").getBody()));
        // The expected width uses integer division by ThreadData.scale.
        assertEquals(160 / ThreadData.scale, live.getWidth());
        // This waits instead of asserting at once, because the recording may be registered after
        // the workers have stopped.
        waitFor(() -> videoCount() > videos);
    }

    @Test
    void followsLabelChangesAndStopsOnRequest() throws Exception {
        String label = "s" + System.nanoTime();
        get("/cateSetting/addCategory?categoryName={c}&name={n}", label, label);
        // The clip is long (600, not 20) so that it is still playing when the stop request comes.
        makeVideo("long.mp4", 600);
        try (MockWebServer server = detector(label)) {
            start(server, "long.mp4", 1);
            // Waiting for several requests and for the label to appear shows the category is
            // active in the running pipeline.
            waitFor(() -> server.getRequestCount() > 5 && DrawThread.label_names.contains(label));

            get("/cateSetting/updateStatus?category={c}&status=false", label);
            // Disabling the category removes the label from DrawThread.label_names by the time the
            // request returns, so no waiting is needed.
            assertFalse(DrawThread.label_names.contains(label));

            assertEquals(200, get("/SystemConfiguration/updateDetectStatus?status=1").getIntValue("status"));
            // These two asserts run without waitFor, so the stop request must end the flag and the
            // pool before it replies.
            assertFalse(ThreadData.isRunning);
            assertTrue(ThreadUtils.threadPool.isTerminated());
        }
    }
}
