/*
 * Drives the /cateSetting endpoints: adding four entries in two categories, paging, renaming,
 * switching one entry and then a whole category off, and deleting. It then checks which names the
 * service reports as enabled. Prefixed names keep this test's entries apart in the shared
 * database, and mine collects them by name from one large page.
 */
package airport.cargos.demo.web_common_demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import airport.cargos.demo.web_common_demo.service.DetectSetService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DetectSetTest extends RunningApp {
    final String prefix = "d" + System.nanoTime();

    // This test's entries, by name
    Map<String, JSONObject> mine() {
        // pageSize 1000 is assumed large enough to include every entry of this run.
        JSONArray list = get("/cateSetting/select?pageSize=1000&pageNum=1").getJSONObject("data").getJSONArray("list");
        return list.stream().map(o -> (JSONObject) o).filter(o -> o.getString("name").startsWith(prefix))
                .collect(Collectors.toMap(o -> o.getString("name"), o -> o));
    }

    List<String> enabled() {
        // Reads the enabled names from the service bean directly, not over HTTP.
        return Bootstrap.ac.getBean(DetectSetService.class).findByStatus();
    }

    @Test
    void categories() {
        for (String[] entry : new String[][]{{"blade", "knife"}, {"blade", "scissors"}, {"fire", "lighter"}, {"fire", "match"}}) {
            JSONObject reply = get("/cateSetting/addCategory?categoryName={c}&name={n}", prefix + entry[0], prefix + entry[1]);
            assertEquals(200, reply.getIntValue("status"));
        }
        // A page size of 2 caps the list at two, though at least four entries exist.
        assertEquals(2, get("/cateSetting/select?pageSize=2&pageNum=1").getJSONObject("data").getJSONArray("list").size());
        Map<String, JSONObject> entries = mine();
        assertEquals(4, entries.size());
        assertTrue(entries.values().stream().allMatch(o -> o.getBoolean("status")));

        int match = entries.get(prefix + "match").getIntValue("id");
        assertEquals(200, get("/cateSetting/updateCategory?id={i}&categoryName={c}&name={n}", match, prefix + "fire", prefix + "matches").getIntValue("status"));
        // The renamed match entry is switched off by id, then the blade category by name, leaving
        // lighter as the only enabled name of this run's four.
        assertEquals(200, get("/cateSetting/updateStatus?id={i}&status=false", match).getIntValue("status"));
        // the status of a category changes that category alone
        assertEquals(200, get("/cateSetting/updateStatus?category={c}&status=false", prefix + "blade").getIntValue("status"));
        entries = mine();
        assertFalse(entries.get(prefix + "knife").getBoolean("status"));
        assertFalse(entries.get(prefix + "scissors").getBoolean("status"));
        assertTrue(entries.get(prefix + "lighter").getBoolean("status"));
        assertFalse(entries.get(prefix + "matches").getBoolean("status"));
        assertEquals(List.of(prefix + "lighter"), enabled().stream().filter(n -> n.startsWith(prefix)).collect(Collectors.toList()));

        assertEquals(200, get("/cateSetting/deleteCategory?id={i}", match).getIntValue("status"));
        // Deleting the renamed entry leaves knife, scissors and lighter.
        assertEquals(3, mine().size());
    }

    @Test
    void absentIds() {
        // Each write naming an id or category with no rows affects 0 rows, which the service turns
        // into status 500.
        assertEquals(500, get("/cateSetting/updateStatus?id=-1&status=true").getIntValue("status"));
        assertEquals(500, get("/cateSetting/updateCategory?id=-1&categoryName=a&name=b").getIntValue("status"));
        assertEquals(500, get("/cateSetting/deleteCategory?id=-1").getIntValue("status"));
        assertEquals(500, get("/cateSetting/updateStatus?category={c}&status=true", prefix + "none").getIntValue("status"));
    }
}
