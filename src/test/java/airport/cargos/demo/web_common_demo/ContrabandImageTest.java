/*
 * Exercises the contraband record endpoints against the running application: saving records backed
 * by real JPEG files, listing, filtering by name, place and time, paging, statistics, image
 * download and deletion. Names and places carry a nanoTime prefix, so rows from other runs in the
 * shared database do not disturb the counts. save writes both images, posts the record, then finds
 * its id by a name search. findBy sends empty strings for unused filters.
 */
package airport.cargos.demo.web_common_demo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import airport.cargos.demo.web_common_demo.common.ThreadData;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ContrabandImageTest extends RunningApp {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own prefix.
     */
    final String prefix = "c" + System.nanoTime();

    // Saves a record whose two image files the test writes, and returns its id
    int save(String name, String place) throws Exception {
        File original = new File(ThreadData.image_path + name + ".jpg");
        File detected = new File(ThreadData.image_path + name + "_detected.jpg");
        for (File file : new File[]{original, detected}) {
            // Both files must exist before saving, because the record stores only their absolute
            // paths, and download and delete act on those files.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR), "jpg", file);
        }
        Map<String, Object> image = new HashMap<>(Map.of("name", name, "view", 1,
                "originalImagePath", original.getAbsolutePath(), "detectedImagePath", detected.getAbsolutePath()));
        image.put("place", place);
        assertEquals(200, post("/dataQuery/saveContrabandImage", image).getIntValue("status"));
        // Takes the first match, relying on the prefixed name matching only this record.
        return findBy(name, "", "", "").getJSONObject(0).getIntValue("id");
    }

    JSONArray findBy(String name, String place, Object start, Object end) {
        Map<String, Object> timeMap = Map.of("startTime", start, "endTime", end);
        return post("/dataQuery/findByCondition", Map.of("name", name, "place", place, "timeMap", timeMap)).getJSONArray("data");
    }

    @Test
    void recordsSearchesAndStatistics() throws Exception {
        int knife = save(prefix + "knife", prefix + "T1");
        int gun = save(prefix + "gun", prefix + "T2");
        // a record from the pipeline has no place
        int lighter = save(prefix + "lighter", null);

        JSONArray all = JSONArray.parseArray(http.getForObject("/dataQuery/findAll", String.class));
        // Times are yyyy-MM-dd HH:mm:ss strings, so string order equals time order; each entry
        // must be no earlier than the next.
        for (int i = 1; i < all.size(); i++) {
            assertTrue(all.getJSONObject(i - 1).getString("time").compareTo(all.getJSONObject(i).getString("time")) >= 0, "newest first");
        }
        assertTrue(all.stream().anyMatch(o -> ((JSONObject) o).getIntValue("id") == lighter));

        JSONObject record = post("/dataQuery/findById", Map.of("id", knife)).getJSONObject("data");
        assertEquals(prefix + "T1", record.getString("place"));
        assertTrue(record.getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        record.put("place", prefix + "T3");
        assertEquals(200, post("/dataQuery/updateContrabandImage", record).getIntValue("status"));
        assertEquals(1, findBy("", prefix + "T3", "", "").size());

        // Time bounds are epoch milliseconds. The gun record was saved moments ago, so an hour
        // either side decides each case: start now−1h finds it and start now+1h does not; end
        // now+1h finds it and end now−1h does not.
        long now = System.currentTimeMillis(), hour = 3600 * 1000;
        assertEquals(1, findBy(prefix + "gun", "", now - hour, "").size());
        assertEquals(0, findBy(prefix + "gun", "", now + hour, "").size());
        assertEquals(1, findBy(prefix + "gun", "", "", now + hour).size());
        assertEquals(0, findBy(prefix + "gun", "", "", now - hour).size());
        assertEquals(1, findBy(prefix + "gun", "", now - hour, now + hour).size());
        assertEquals(0, findBy(prefix + "gun", "", now - 2 * hour, now - hour).size());

        // the front end sends the filters it leaves unselected as null
        Map<String, Object> condition = new HashMap<>(Map.of("name", prefix + "gun"));
        condition.put("place", null);
        condition.put("startTime", null);
        condition.put("endTime", null);
        // With per_page 1 and the name filter, total must still be 1, so the null place and times
        // must act as no filter.
        JSONObject page = post("/dataQuery/paginate", Map.of("condition", condition, "page_info", Map.of("page", 1, "per_page", 1))).getJSONObject("data");
        assertEquals(1, page.getIntValue("total"));
        assertEquals(gun, page.getJSONArray("list").getJSONObject(0).getIntValue("id"));

        // Counts are per name, per place and per day from an hour ago. The lighter saved with a
        // null place is counted under the empty key, and the knife record's day holds at least
        // this run's three records.
        JSONObject statistic = post("/dataQuery/statistic", Map.of("name", "", "place", "", "timeMap", Map.of("startTime", now - hour, "endTime", ""))).getJSONObject("data");
        assertEquals(1, statistic.getJSONObject("name").getIntValue(prefix + "lighter"));
        assertEquals(1, statistic.getJSONObject("place").getIntValue(prefix + "T2"));
        assertTrue(statistic.getJSONObject("place").getIntValue("") >= 1);
        assertTrue(statistic.getJSONObject("time").getIntValue(record.getString("time").substring(0, 10)) >= 3);

        // Downloads the knife original through the path stored in its record, under
        // ThreadData.image_path; the 64-pixel width shows that the file came back intact.
        byte[] jpeg = bytes("/dataQuery/getImageByPath?path={p}", record.getString("originalImagePath")).getBody();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertEquals(64, image.getWidth());

        // Read before deletion, because afterwards findById answers 500.
        JSONObject gunRecord = post("/dataQuery/findById", Map.of("id", gun)).getJSONObject("data");
        // Deleting both ids removes their rows and both image files of each, while the lighter
        // record stays.
        assertEquals(200, post("/dataQuery/delete", List.of(knife, gun)).getIntValue("status"));
        assertFalse(new File(gunRecord.getString("originalImagePath")).exists());
        assertFalse(new File(gunRecord.getString("detectedImagePath")).exists());
        assertFalse(new File(record.getString("detectedImagePath")).exists());
        assertEquals(500, post("/dataQuery/findById", Map.of("id", knife)).getIntValue("status"));
        assertEquals(1, findBy(prefix + "lighter", "", "", "").size());
    }

    @Test
    void refusals() throws Exception {
        assertEquals(500, post("/dataQuery/findById", Map.of("id", -1)).getIntValue("status"));
        assertEquals(500, post("/dataQuery/updateContrabandImage", Map.of("id", -1, "name", "x")).getIntValue("status"));
        // An id with no record fails delete with 400, where findById and update give 500.
        assertEquals(400, post("/dataQuery/delete", List.of(-1)).getIntValue("status"));

        // A JPEG outside the image folder, reached by absolute path or by a ../ path starting
        // inside the folder, must return no body, as must a missing file inside the folder.
        File outside = new File(prefix + ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_3BYTE_BGR), "jpg", outside);
        assertNull(bytes("/dataQuery/getImageByPath?path={p}", outside.getAbsolutePath()).getBody());
        assertNull(bytes("/dataQuery/getImageByPath?path={p}", ThreadData.image_path + "../" + outside.getName()).getBody());
        assertArrayEquals(null, bytes("/dataQuery/getImageByPath?path={p}", ThreadData.image_path + "absent.jpg").getBody());
    }
}
