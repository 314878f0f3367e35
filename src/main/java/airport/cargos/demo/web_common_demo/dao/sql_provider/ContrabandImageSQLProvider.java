/*
 * Builds the text of a MyBatis SELECT over contraband_image from optional name, place and time
 * filters, newest rows first. Name and place become #{} placeholders that MyBatis binds from the
 * @Param values. Time bounds are parsed from epoch-millisecond strings and written into the SQL as
 * quoted local date-time literals.
 */
package airport.cargos.demo.web_common_demo.dao.sql_provider;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public class ContrabandImageSQLProvider {

    public static String findContrabandImageByCondition(@Param("name") String name, @Param("place") String place, @Param("time")Map<String, String> time) {
        // The constant 1 = 1 lets each optional filter below start with AND, whether or not an
        // earlier one was added.
        StringBuilder sql = new StringBuilder("SELECT * FROM contraband_image WHERE 1 = 1");
        // Only an empty string skips the filter; any other value, null included, adds it.
        if (!"".equals(name)) {
            sql.append(" AND name = #{name}");
        }
        if (!"".equals(place)) {
            sql.append(" AND place = #{place}");
        }
        // The startTime and endTime entries choose one of three clauses; if both are empty, no
        // time clause is added.
        if (time != null) {
            LocalDateTime startDateTime, endDateTime;
            if (!"".equals(time.get("startTime")) && "".equals(time.get("endTime"))) {
                // For example, startTime "0" in a UTC system zone becomes 1970-01-01T00:00, while
                // a non-numeric value makes Long.parseLong throw NumberFormatException.
                Instant startInstant = Instant.ofEpochMilli(Long.parseLong(time.get("startTime")));
                startDateTime = LocalDateTime.ofInstant(startInstant, ZoneId.systemDefault());
                sql.append(String.format(" AND time >= '%s'", startDateTime));
            } else if (!"".equals(time.get("endTime")) && "".equals(time.get("startTime"))) {
                Instant endInstant = Instant.ofEpochMilli(Long.parseLong(time.get("endTime")));
                endDateTime = LocalDateTime.ofInstant(endInstant, ZoneId.systemDefault());
                sql.append(String.format(" AND time <= '%s'", endDateTime));
            } else if (!"".equals(time.get("endTime")) && !"".equals(time.get("startTime"))) {
                Instant startInstant = Instant.ofEpochMilli(Long.parseLong(time.get("startTime")));
                startDateTime = LocalDateTime.ofInstant(startInstant, ZoneId.systemDefault());
                Instant endInstant = Instant.ofEpochMilli(Long.parseLong(time.get("endTime")));
                endDateTime = LocalDateTime.ofInstant(endInstant, ZoneId.systemDefault());
                sql.append(String.format(" AND time BETWEEN '%s' AND '%s'", startDateTime, endDateTime));
            }
        }
        String order_desc = " ORDER BY time DESC";
        sql.append(order_desc);
        return sql.toString();
    }
}
