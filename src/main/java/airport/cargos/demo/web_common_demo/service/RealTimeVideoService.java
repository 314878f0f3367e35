/*
 * Declares one operation, updateVideoSource, taking no arguments and returning nothing.
 */
package airport.cargos.demo.web_common_demo.service;

import org.springframework.stereotype.Service;

@Service
public interface RealTimeVideoService {
    public void updateVideoSource();
}
