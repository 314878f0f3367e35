/*
 * Implements RealTimeVideoService with a field-injected DetectThread; updateVideoSource returns
 * without doing anything.
 */
package airport.cargos.demo.web_common_demo.service.impl;

import airport.cargos.demo.web_common_demo.service.RealTimeVideoService;
import airport.cargos.demo.web_common_demo.util.DetectThread;

import org.springframework.beans.factory.annotation.Autowired;

public class RealTimeVideoServiceImpl implements RealTimeVideoService {
    @Autowired
    DetectThread thread;

    @Override
    public void updateVideoSource() {

    }
}
