/*
 * Gives every test class one shared running application and a REST client bound to it, plus
 * helpers for JSON calls, byte downloads, editing the configuration file and making a test video.
 * The static block runs when the first subclass loads, so the server starts once per JVM, and all
 * test classes share its state and database.
 */
package airport.cargos.demo.web_common_demo;

import airport.cargos.demo.web_common_demo.common.Common;
import airport.cargos.demo.web_common_demo.common.ThreadData;
import airport.cargos.demo.web_common_demo.entity.SystemConfig;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileReader;
import java.io.FileWriter;
import java.time.Duration;
import java.util.function.Consumer;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.http.ResponseEntity;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

/**
 * The application started once for all tests, as Bootstrap.main starts it, on a free port and a test
 * database; surefire runs the tests in target/test-run, on a copy of config/.
 */
public abstract class RunningApp {
    protected static TestRestTemplate http;

    static {
        try {
            // Port 0 lets the server pick a free port, which is read back below;
            // createDatabaseIfNotExist lets the MariaDB driver create the test database on first
            // use.
            Bootstrap.main(new String[]{"--server.port=0",
                    "--spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/cargos_test?createDatabaseIfNotExist=true"});
        } catch (Exception e) {
            // Rethrowing unchecked makes class initialization fail, so the tests report the
            // startup failure.
            throw new IllegalStateException(e);
        }
        int port = ((ServletWebServerApplicationContext) Bootstrap.ac).getWebServer().getPort();
        // rootUri lets tests pass bare paths, and the 60-second read timeout bounds slow calls.
        http = new TestRestTemplate(new RestTemplateBuilder().rootUri("http://127.0.0.1:" + port).setReadTimeout(Duration.ofSeconds(60)));
    }

    protected static JSONObject post(String path, Object body) {
        // The reply is read as text and parsed with fastjson, so each endpoint's JSON object comes
        // back as a JSONObject.
        return JSONObject.parseObject(http.postForObject(path, body, String.class));
    }

    // {…} in the path take the values in turn, encoded
    protected static JSONObject get(String path, Object... values) {
        return JSONObject.parseObject(http.getForObject(path, String.class, values));
    }

    protected static ResponseEntity<byte[]> bytes(String path, Object... values) {
        return http.getForEntity(path, byte[].class, values);
    }

    // Changes the test copy of config.yaml and loads it, as a person editing the file would
    protected static void editConfig(Consumer<SystemConfig> change) throws Exception {
        Yaml yaml = new Yaml(new Constructor(SystemConfig.class));
        SystemConfig config;
        // The file is read fully and closed before it is rewritten, since the FileWriter truncates
        // it on opening.
        try (FileReader reader = new FileReader(Common.config_path)) {
            config = yaml.load(reader);
        }
        change.accept(config);
        try (FileWriter writer = new FileWriter(Common.config_path)) {
            yaml.dump(config, writer);
        }
        // Without this reload, the running application keeps the values it read before.
        ThreadData.load_config();
    }

    // A video of white frames with a dark box moving right, as goods on an X-ray belt
    protected static void makeVideo(String path, int frames) throws Exception {
        // 160×120 frames at 10 per second in MPEG-4; the last argument 0 means no audio channels.
        try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(path, 160, 120, 0);
             Java2DFrameConverter converter = new Java2DFrameConverter()) {
            recorder.setFormat("mp4");
            recorder.setFrameRate(10);
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
            recorder.start();
            for (int i = 0; i < frames; i++) {
                BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_3BYTE_BGR);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, 160, 120);
                g.setColor(Color.DARK_GRAY);
                // The box moves one pixel per frame and wraps every 80 frames: frame 0 is at x 20,
                // frame 79 at x 99, and frame 80 back at x 20.
                g.fillRect(20 + i % 80, 30, 40, 30);
                g.dispose();
                recorder.record(converter.convert(image));
            }
        }
    }
}
