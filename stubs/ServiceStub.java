/*
 * Stand-in for the two outside services that this project calls and does not include: the detection
 * service at detect_url (a trained model server) and the image synthesis service at synthesis_url.
 * It is no model: it finds the dark pixels of the X-ray image it receives and composes images by
 * plain drawing, so the project's own pipeline and /generateImage can run on this machine.
 *
 * Start it from the project root (JDK 11 or later, no build needed):
 *     java stubs/ServiceStub.java [port, 5000] [label name, knife]
 *
 * POST /detect     {image: base64 JPEG, input_view, threshold, isDetect}
 *                  -> {isDetect: 0, track_result: {"1": [x1,y1,x2,y2]}, label: {"1": [{label, conf, xyxy}]}}
 *                  The track box is the box around the pixels darker than DARK, in frame pixels; xyxy is
 *                  the same box counted from its own top-left corner; conf grows with how dark those
 *                  pixels are, and the label is left out below the request's threshold.
 * POST /synthesis  multipart form: background, foreground (images), bbox "x1,y1,x2,y2"
 *                  -> {status: 200, message, data: base64 JPEG of the background with the foreground
 *                  drawn into the bbox}
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ServiceStub {
    // A pixel whose luma is below this counts as goods
    static final int DARK = 100;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
        String label = args.length > 1 ? args[1] : "knife";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/detect", exchange -> {
            try {
                reply(exchange, detect(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), label));
            } catch (Exception e) {
                reply(exchange, "{\"status\":500,\"message\":\"" + e + "\"}");
            }
        });
        server.createContext("/synthesis", exchange -> {
            try {
                reply(exchange, synthesis(exchange));
            } catch (Exception e) {
                reply(exchange, "{\"status\":500,\"message\":\"" + e + "\"}");
            }
        });
        server.start();
        System.out.println("ServiceStub on 127.0.0.1:" + port + ", label " + label);
    }

    static String detect(String body, String label) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(field(body, "\"image\"\\s*:\\s*\"([^\"]*)\""))));
        String thresholdText = field(body, "\"threshold\"\\s*:\\s*([-0-9.eE]+)");
        float threshold = thresholdText == null ? 0 : Float.parseFloat(thresholdText);
        int x1 = Integer.MAX_VALUE, y1 = Integer.MAX_VALUE, x2 = -1, y2 = -1;
        long count = 0, lumaSum = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int luma = (299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000;
                if (luma < DARK) {
                    x1 = Math.min(x1, x);
                    y1 = Math.min(y1, y);
                    x2 = Math.max(x2, x);
                    y2 = Math.max(y2, y);
                    count++;
                    lumaSum += luma;
                }
            }
        }
        if (count == 0) {
            return "{\"isDetect\":0,\"track_result\":{},\"label\":{}}";
        }
        float conf = 1 - (float) lumaSum / count / 255;
        String labels = conf >= threshold
                ? String.format("{\"label\":\"%s\",\"conf\":%.3f,\"xyxy\":[0,0,%d,%d]}", label, conf, x2 - x1, y2 - y1) : "";
        return String.format("{\"isDetect\":0,\"track_result\":{\"1\":[%d,%d,%d,%d]},\"label\":{\"1\":[%s]}}", x1, y1, x2, y2, labels);
    }

    static String synthesis(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = multipart(exchange.getRequestBody().readAllBytes(), field(type, "boundary=\"?([^\";]+)"));
        BufferedImage background = ImageIO.read(new ByteArrayInputStream(parts.get("background")));
        BufferedImage foreground = ImageIO.read(new ByteArrayInputStream(parts.get("foreground")));
        String[] box = new String(parts.get("bbox"), StandardCharsets.UTF_8).trim().split("\\s*,\\s*");
        int x1 = Integer.parseInt(box[0]), y1 = Integer.parseInt(box[1]), x2 = Integer.parseInt(box[2]), y2 = Integer.parseInt(box[3]);
        BufferedImage result = new BufferedImage(background.getWidth(), background.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(background, 0, 0, null);
        g.drawImage(foreground, x1, y1, x2 - x1, y2 - y1, null);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(result, "jpg", jpeg);
        return "{\"status\":200,\"message\":\"success\",\"data\":\"" + Base64.getEncoder().encodeToString(jpeg.toByteArray()) + "\"}";
    }

    // The parts of a multipart/form-data body by their form names
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = field(headers, "name=\"([^\"]*)\"");
            if (name != null) {
                byte[] content = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                parts.put(name, content);
            }
            start = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String field(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
