/*
 * End-to-end tests of the video endpoints on a running app. register writes a small .mp4 file into
 * ThreadData.video_path and inserts its videopath row directly through JdbcTemplate, so records
 * exist without any upload. find queries /video/getVideo by name and date range and returns the
 * pageInfo page; idOf reads the id of the first match. videos checks listing order, filters,
 * playback and deletion, and refusals checks the 404 cases of playVideo. The nanoTime prefix keeps
 * this run's rows apart from others, so counts filtered by name are exact while unfiltered totals
 * are only lower bounds.
 */
package airport.cargos.demo.web_common_demo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import airport.cargos.demo.web_common_demo.common.Common;
import airport.cargos.demo.web_common_demo.common.ThreadData;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

class VideoModuleTest extends RunningApp {
    final String prefix = "v" + System.nanoTime();
    final LocalDate today = LocalDate.now();

    // A video file and its record, uploaded daysAgo days ago
    File register(String name, int daysAgo) throws Exception {
        File file = new File(ThreadData.video_path + name + ".mp4");
        Files.write(file.toPath(), (name + " video bytes").getBytes());
        Bootstrap.ac.getBean(JdbcTemplate.class).update("insert into videopath(path,name,upload_date,description,user) values(?,?,?,?,?)",
                file.getPath(), name, today.minusDays(daysAgo) + " 12:00:00", "检测视频", "test");
        return file;
    }

    JSONObject find(String name, String start, String end) {
        return get("/video/getVideo?name={n}&startDate={s}&endDate={e}&currentPage=1&pageSize=10", name, start, end).getJSONObject("pageInfo");
    }

    int idOf(String name) {
        // The name must match at least one row, since getJSONObject(0) on an empty list throws.
        return find(name, "", "").getJSONArray("list").getJSONObject(0).getIntValue("id");
    }

    @Test
    void videos() throws Exception {
        File first = register(prefix + "a", 3);
        register(prefix + "b", 2);
        File third = register(prefix + "c", 1);

        JSONObject page = get("/video/getAll?pageNum=1&pageSize=2").getJSONObject("pageInfo");
        JSONArray list = page.getJSONArray("list");
        assertEquals(2, list.size());
        assertTrue(page.getIntValue("total") >= 3);
        // The strings compare lexically, which follows time order for the "yyyy-MM-dd HH:mm:ss"
        // form that register writes, so this asserts the listing is newest first.
        assertTrue(list.getJSONObject(0).getString("upload_date").compareTo(list.getJSONObject(1).getString("upload_date")) >= 0);

        String day1 = today.minusDays(1).toString(), day2 = today.minusDays(2).toString(), day3 = today.minusDays(3).toString();
        // A bare prefix matches all three names, so the name filter matches part of a name, not
        // only whole names.
        assertEquals(3, find(prefix, "", "").getIntValue("total"));
        assertEquals(1, find(prefix + "b", day2, day2).getIntValue("total"));
        assertEquals(day2 + " 12:00:00", find(prefix + "b", day2, day2).getJSONArray("list").getJSONObject(0).getString("upload_date"));
        assertEquals(2, find(prefix, day3, day1).getIntValue("total"));
        assertTrue(find("", day2, day2).getJSONArray("list").stream().anyMatch(o -> ((JSONObject) o).getString("name").equals(prefix + "b")));
        JSONArray range = find("", day3, today.toString()).getJSONArray("list");
        assertTrue(range.stream().anyMatch(o -> ((JSONObject) o).getString("name").equals(prefix + "c")));
        assertTrue(find("", "", "").getIntValue("total") >= 3);

        // The body must equal the bytes register wrote, byte for byte.
        byte[] played = bytes("/video/playVideo?path={p}", third.getPath()).getBody();
        assertArrayEquals(Files.readAllBytes(third.toPath()), played);

        assertEquals("200", get("/video/delete?id={i}", idOf(prefix + "c")).getString("status"));
        assertFalse(third.exists());
        Files.delete(first.toPath());
        assertEquals("404", get("/video/delete?id={i}", idOf(prefix + "a")).getString("status"));
        assertEquals(1, find(prefix, "", "").getIntValue("total"));
    }

    @Test
    void refusals() throws Exception {
        // The path lies inside the video folder but names no file.
        assertEquals(404, bytes("/video/playVideo?path={p}", ThreadData.video_path + prefix + "absent.mp4").getStatusCodeValue());
        // only files in the video folder are played, whatever the path names
        assertEquals(404, bytes("/video/playVideo?path={p}", new File(Common.config_path).getCanonicalPath()).getStatusCodeValue());
    }
}
