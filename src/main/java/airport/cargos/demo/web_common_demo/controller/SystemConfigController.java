/*
 * Exposes the /SystemConfiguration endpoints that read and change runtime settings, each a thin
 * pass-through to SystemConfigService that returns its JSON reply. Body-based calls take a whole
 * SystemConfig and log it first. Single-value calls bind one query parameter, and Spring rejects a
 * missing or unparsable value before the service runs.
 */
package airport.cargos.demo.web_common_demo.controller;

import airport.cargos.demo.web_common_demo.entity.SystemConfig;
import airport.cargos.demo.web_common_demo.service.SystemConfigService;

import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/SystemConfiguration")
@RestController
public class SystemConfigController {

    Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private SystemConfigService systemConfigService;

    @RequestMapping("getConfig")
    public JSONObject getConfig(){
        return systemConfigService.getConfig();
    }

    @RequestMapping("capture")
    public JSONObject capture(@RequestBody SystemConfig config){
        // Logging the received config records what the front end sent before the service acts on
        // it.
        logger.info(config.toString());
        return systemConfigService.capture(config);
    }

    @RequestMapping("saveInput")
    public JSONObject saveInput(@RequestBody SystemConfig config){
        logger.info(config.toString());
        return systemConfigService.saveInput(config);
    }

    @RequestMapping("updateThreshold")
    public JSONObject updateThreshold(@RequestParam float threshold){
        return systemConfigService.updateThreshold(threshold);
    }

    @RequestMapping("updateDetectStatus")
    public JSONObject updateDetectStatus(@RequestParam int status){
        return systemConfigService.updateDetectStatus(status);
    }

    @RequestMapping("updateSaveStatus")
    public JSONObject updateSaveStatus(@RequestParam int status){
        return systemConfigService.updateSaveStatus(status);
    }

    @RequestMapping("updateSaveTimes")
    public JSONObject updateSaveTimes(@RequestParam int cutTime){
        return systemConfigService.updateSaveTimes(cutTime);
    }

    @RequestMapping("updateSource")
    public JSONObject updateSource(@RequestParam String source){
        return systemConfigService.updateSource(source);
    }

    @RequestMapping("changeInputType")
    public JSONObject changeInputType(@RequestParam int input_type){
        // The query parameter name keeps the underscore, so clients must send input_type exactly.
        return systemConfigService.changeInputType(input_type);
    }
}
