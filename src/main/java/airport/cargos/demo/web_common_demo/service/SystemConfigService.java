/*
 * Declares the system configuration contract: read the whole config, grab a preview frame, save
 * input settings or change single settings, each answering with a JSONObject.
 * SystemConfigServiceImpl backs it with a YAML file plus static ThreadData fields.
 */
package airport.cargos.demo.web_common_demo.service;

import airport.cargos.demo.web_common_demo.entity.SystemConfig;

import com.alibaba.fastjson.JSONObject;

import org.springframework.stereotype.Service;

@Service
public interface SystemConfigService {
    public JSONObject getConfig();
    public JSONObject capture(SystemConfig config);
    public JSONObject saveInput(SystemConfig config);
    public JSONObject updateThreshold(float threshold);
    public JSONObject updateDetectStatus(int detectedStatus);
    public JSONObject updateSaveStatus(int saveStatus);
    public JSONObject updateSaveTimes(int cutTime);
    public JSONObject updateSource(String source);
    public JSONObject changeInputType(int inputType);
}
