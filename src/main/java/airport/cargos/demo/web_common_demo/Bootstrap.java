/*
 * Starts the Spring Boot application, scanning the web_common_demo packages for components and the
 * dao package for MyBatis mappers. Then, depending on flags loaded into ThreadData, it starts the
 * detection threads and the file-cleanup task. Any startup exception is logged and rethrown.
 */
package airport.cargos.demo.web_common_demo;

import airport.cargos.demo.web_common_demo.common.ThreadData;
import airport.cargos.demo.web_common_demo.util.AutoDeleteFiles;
import airport.cargos.demo.web_common_demo.util.ThreadUtils;

import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 启动器
 */
@SpringBootApplication(scanBasePackages = {"airport.cargos.demo.web_common_demo.*"})
@MapperScan({"airport.cargos.demo.web_common_demo.dao"})
public class Bootstrap {
    // Holds the running context so that static code outside Spring beans can reach it; it stays
    // null until app.run returns.
    public static ConfigurableApplicationContext ac;
    static Logger logger = LoggerFactory.getLogger(Bootstrap.class);

    public static void main(String[] args) throws Exception {
        try {
            // 启动服务
            SpringApplication app = new SpringApplication(Bootstrap.class);
            ac = app.run(args);

            // Reading ThreadData here runs its static block if nothing has loaded it earlier, so
            // these flags reflect config.yaml; isRunning is true only when detected_status is 0.
            if(ThreadData.isRunning){
                // 开始检测
                ThreadUtils.startAllThread();
            }

            // auto_delete uses 0 for on, the same convention as the status fields.
            if(ThreadData.auto_delete == 0){
                // 开启定时任务
                AutoDeleteFiles autoDeleteFiles = new AutoDeleteFiles();
                autoDeleteFiles.start();
            }
        } catch (Exception e) {
            logger.error("启动失败:{}", e);
            // Rethrowing makes main end with the exception after it has been logged.
            throw e;
        }
    }

}
