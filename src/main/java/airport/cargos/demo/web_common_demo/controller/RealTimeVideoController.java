/*
 * Returns the frame bytes last published in ThreadData.current_frame to any origin, without
 * waiting, so each poll yields whatever frame was current at that moment.
 */
package airport.cargos.demo.web_common_demo.controller;

import airport.cargos.demo.web_common_demo.common.ThreadData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/realTimeVideo")
public class RealTimeVideoController {
    Logger logger = LoggerFactory.getLogger(getClass());

    @RequestMapping("/videoStream")
    @CrossOrigin(origins = "*")
    public byte[] play(@RequestParam int viewMethod) {

        // current_frame is null until a frame is published, which gives an empty response body.
        byte[] res = ThreadData.current_frame;

        return res;
    }

}
