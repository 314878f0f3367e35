/*
 * Checks that the /SystemConfiguration setters change getConfig, ThreadData's live fields and,
 * where shown, the config file text. It also checks that out-of-range values are refused without
 * touching the file, and that capture returns one frame as Base64 image data.
 */
package airport.cargos.demo.web_common_demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import airport.cargos.demo.web_common_demo.common.Common;
import airport.cargos.demo.web_common_demo.common.ThreadData;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class SystemConfigTest extends RunningApp {

    JSONObject config() {
        return get("/SystemConfiguration/getConfig").getJSONObject("data");
    }

    String file() throws Exception {
        // Reads the file as text, so tests see what reached disk and not only what the server
        // holds.
        return new String(Files.readAllBytes(Paths.get(Common.config_path)), "UTF-8");
    }

    int status(String path, Object... values) {
        return get("/SystemConfiguration/" + path, values).getIntValue("status");
    }

    @Test
    void settings() throws Exception {
        assertEquals(200, status("updateThreshold?threshold=0.3"));
        // 0.3 is sent as text and compared as a float, so it must round-trip to the same float.
        assertEquals(0.3f, config().getFloatValue("threshold"));
        assertEquals(0.3f, ThreadData.threshold);
        assertEquals(200, status("updateSaveStatus?status=1"));
        assertEquals(1, config().getIntValue("save_status"));
        assertTrue(file().contains("save_status: 1"));
        assertEquals(200, status("updateSaveTimes?cutTime=7"));
        assertEquals(7, config().getIntValue("save_time"));
        assertEquals(200, status("updateSource?source={s}", "rtsp://127.0.0.1/cam"));
        assertEquals("rtsp://127.0.0.1/cam", config().getString("source"));
        assertEquals(200, status("changeInputType?input_type=2"));
        assertEquals(2, config().getIntValue("input_type"));
        assertEquals(200, status("updateDetectStatus?status=1"));
        assertEquals(1, config().getIntValue("detected_status"));

        // points is a list of four-number lists; reading back 8, the last number of the second
        // list, shows the nesting was kept.
        Map<String, Object> input = Map.of("input_type", 1, "input_view", 1, "source", "data/in.mp4", "points", List.of(List.of(1, 2, 3, 4), List.of(5, 6, 7, 8)));
        assertEquals(200, post("/SystemConfiguration/saveInput", input).getIntValue("status"));
        JSONObject saved = config();
        assertEquals("data/in.mp4", saved.getString("source"));
        assertEquals(1, saved.getIntValue("input_view"));
        assertEquals(8, saved.getJSONArray("points").getJSONArray(1).getIntValue(3));
        assertEquals(1, ThreadData.input_view);
        assertTrue(file().contains("source: data/in.mp4"));
    }

    @Test
    void refusals() throws Exception {
        // Snapshot of the file before the refused requests; equality at the end shows none of them
        // wrote.
        String before = file();
        // Threshold must lie between 0 and 1: 1.5 and -0.1 give 400, whereas the other setters
        // refuse bad values with 500.
        assertEquals(400, status("updateThreshold?threshold=1.5"));
        assertEquals(400, status("updateThreshold?threshold=-0.1"));
        assertEquals(500, status("updateSaveStatus?status=2"));
        assertEquals(500, status("updateDetectStatus?status=-1"));
        assertEquals(500, status("updateSaveTimes?cutTime=-1"));
        assertEquals(500, status("updateSource?source="));
        assertEquals(500, status("changeInputType?input_type=3"));
        // input_view 3 with an empty points list is refused with the empty-value message.
        JSONObject reply = post("/SystemConfiguration/saveInput", Map.of("input_type", 1, "input_view", 3, "source", "x", "points", List.of()));
        assertEquals(500, reply.getIntValue("status"));
        assertEquals("存在空值", reply.getString("message"));
        assertEquals(before, file());
    }

    @Test
    void capture() throws Exception {
        // A three-frame file in the working directory, read as input_type 1; the decoded frame
        // keeps the video's 160×120 size.
        makeVideo("capture.mp4", 3);
        JSONObject reply = post("/SystemConfiguration/capture", Map.of("input_type", 1, "source", "capture.mp4"));
        BufferedImage frame = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(reply.getString("data"))));
        assertEquals(160, frame.getWidth());
        assertEquals(120, frame.getHeight());

        // this machine has no camera: the grabber's own error comes back
        reply = post("/SystemConfiguration/capture", Map.of("input_type", 0, "source", "0"));
        assertEquals(500, reply.getIntValue("status"));
        assertTrue(!reply.getString("message").isEmpty());
        // input_type 2 gets 400, unlike the camera failure's 500.
        assertEquals(400, post("/SystemConfiguration/capture", Map.of("input_type", 2, "source", "x")).getIntValue("status"));
    }
}
