/*
 * Serves two fixed liveness responses: a GET on /echo returns the plain text Hello World, and a
 * POST on /echoHelloWorld returns the same text under a data key in a JSON object. Neither reads
 * any input or shared state.
 */
package airport.cargos.demo.web_common_demo.controller;

import com.alibaba.fastjson.JSONObject;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "首页")
@RestController
@RequestMapping(path = "/")
public class EchoController {
    @ApiOperation(value = "echo for get", notes = "Echo Hello World")
    @GetMapping(path = "echo")
    public String echo() {
        return "Hello World";
    }

    @ApiOperation(value = "echo for post", notes = "Echo Hello World")
    @PostMapping(path = "echoHelloWorld")
    public JSONObject echoHelloWorld() {
        JSONObject result = new JSONObject();
        result.put("data", "Hello World");
        return result;
    }
}
