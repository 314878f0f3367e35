/*
 * Drains an input stream on its own thread, reading lines and discarding them until end of stream,
 * then closing the readers.
 */
package airport.cargos.demo.web_common_demo.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 读取并丢弃输入流中的全部内容
 */
public class DealProcessStream extends Thread{
    /**子线程中的输入流*/
    private InputStream inputStream;
    /**
     * The stream is only read once run starts on the new thread.
     */
    public DealProcessStream(InputStream ins) {
        this.inputStream = ins;
    }
    @Override
    public void run() {
        InputStreamReader inputStreamReader = null;
        BufferedReader br = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream);
            // The reader uses the platform default charset; the loop after it has no body, because
            // readLine blocks until a line arrives and returns null at end of stream.
            br = new BufferedReader(inputStreamReader);
            while (br.readLine() != null) ;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally{
            try {
                br.close();
                inputStreamReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
