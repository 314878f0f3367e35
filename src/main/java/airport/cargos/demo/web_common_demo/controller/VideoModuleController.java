/*
 * Serves the video endpoints under /video: listing, filtered search and deletion are forwarded to
 * VideoModuleService with the request parameters as given, while playVideo streams a file from
 * disk itself. playVideo treats ThreadData.video_path as the root directory every requested file
 * must lie under, so that value has to be set before any video can be served. Every failure in
 * playVideo ends in a 404.
 */
package airport.cargos.demo.web_common_demo.controller;

import airport.cargos.demo.web_common_demo.common.ThreadData;
import airport.cargos.demo.web_common_demo.service.VideoModuleService;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping(path = "/video")
@RestController
public class VideoModuleController {

    @Autowired
    private VideoModuleService videoModuleService;

    Logger logger = LoggerFactory.getLogger(getClass());

    @RequestMapping("getAll")
    public JSONObject list_all(@RequestParam int pageNum, @RequestParam int pageSize) {
        // Both paging values are required ints; a missing or non-numeric one is rejected by Spring
        // before the method runs.
        return videoModuleService.list_all(pageNum, pageSize);
    }

    @RequestMapping("getVideo")
    public JSONObject conditional_query(@RequestParam String name, @RequestParam String startDate, @RequestParam String endDate, @RequestParam int currentPage, @RequestParam int pageSize) {
        // All five parameters are required by @RequestParam, so startDate and endDate must be
        // present even when only the name is used for filtering.
        return videoModuleService.conditional_query(name, startDate, endDate, currentPage, pageSize);
    }

    @RequestMapping("delete")
    public JSONObject destroy(@RequestParam int id) {
        return videoModuleService.destroy(id);
    }

    @RequestMapping("playVideo")
    public ResponseEntity<Resource> playVideo(@RequestParam String path, HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            Resource video;
            // path is a file-system path supplied by the client, not a database id.
            Path videoPath = Paths.get(path);
            // Only files under video_path are served. Real paths resolve "..", "." and symlinks;
            // a missing file throws, and any other path gets the same 404.
            if (!videoPath.toRealPath().startsWith(Paths.get(ThreadData.video_path).toRealPath())) {
                return ResponseEntity.notFound().build();
            }
            video = new UrlResource(videoPath.toUri());
            if (video.exists() || video.isReadable()) {
                // Sends the file as an attachment named after itself with a generic binary type,
                // so a request for clip.mp4 is received as a download called clip.mp4.
                return ResponseEntity.ok().header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + video.getFilename() + "\"")
                        .contentType(MediaType.APPLICATION_OCTET_STREAM).body(video);
            } else {
                return ResponseEntity.notFound().build();
            }
        } catch (Exception ex) {
            // Any exception, including toRealPath failing for a missing file or an unset
            // video_path, yields the same 404 as a refused path, so callers cannot tell these
            // cases apart.
            return ResponseEntity.notFound().build();
        }
    }
}
