/*
 * Checks that /generateImage forwards a multipart form of two images and a bbox string to the
 * configured synthesis_url and returns that service's reply unchanged. It also checks that a
 * service no longer listening gives status 500 with a message. A MockWebServer acts as the
 * synthesis service, and editConfig points the application at it.
 */
package airport.cargos.demo.web_common_demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.util.LinkedMultiValueMap;

class GenerateTest extends RunningApp {

    JSONObject generate() {
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("background", image("background-bytes", "bg.jpg"));
        form.add("foreground", image("foreground-bytes", "fg.jpg"));
        form.add("bbox", "10,20,30,40");
        return post("/generateImage", form);
    }

    static ByteArrayResource image(String content, String name) {
        // Overriding getFilename makes RestTemplate send the resource as a file part with that
        // name instead of a plain field.
        return new ByteArrayResource(content.getBytes()) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    @Test
    void forwardsTheFormAndReturnsTheReply() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"status\":200,\"message\":\"success\",\"data\":\"composed\"}"));
            server.start();
            editConfig(config -> config.setSynthesis_url(server.url("/synthesis").toString()));
            JSONObject reply = generate();
            assertEquals("composed", reply.getString("data"));
            // takeRequest returns the request the application sent, so the raw multipart body can
            // be searched for each part name and its content.
            String sent = server.takeRequest().getBody().readUtf8();
            assertTrue(sent.contains("name=\"bbox\"") && sent.contains("10,20,30,40"));
            assertTrue(sent.contains("name=\"background\"") && sent.contains("background-bytes"));
            assertTrue(sent.contains("name=\"foreground\"") && sent.contains("foreground-bytes"));
        }
        // the service has stopped: nothing listens at synthesis_url any more
        JSONObject reply = generate();
        assertEquals(500, reply.getIntValue("status"));
        assertTrue(reply.getString("message").length() > 0);
    }
}
