/*
 * Checks that the echo endpoint returns Hello World as plain text over GET, and inside the data
 * field over POST.
 */
package airport.cargos.demo.web_common_demo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EchoTest extends RunningApp {
    @Test
    void echoesHelloWorld() {
        assertEquals("Hello World", http.getForObject("/echo", String.class));
        assertEquals("Hello World", post("/echoHelloWorld", null).getString("data"));
    }
}
