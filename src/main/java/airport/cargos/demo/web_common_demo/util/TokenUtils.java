/*
 * Issues and checks HMAC-signed JWTs that carry a user id and name. The key is a random UUID
 * string made when the class loads, so tokens are valid only within the running JVM.
 */
package airport.cargos.demo.web_common_demo.util;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;

import java.util.UUID;

/**
 * 登录 token 的生成与校验；签名密钥每次启动随机生成，重启后旧 token 失效
 */
public class TokenUtils {
    private static final Algorithm algorithm = Algorithm.HMAC256(UUID.randomUUID().toString());

    public static String encode(int userId, String username) {
        return JWT.create().withClaim("userId", userId).withClaim("username", username).sign(algorithm);
    }

    /**
     * 返回 token 中的用户 id，token 无效时返回 -1
     */
    public static int decode(String token) {
        try {
            // A token with a bad signature or malformed text throws and gives -1, as does one with
            // no userId claim.
            Integer userId = JWT.require(algorithm).build().verify(token).getClaim("userId").asInt();
            return userId == null ? -1 : userId;
        } catch (JWTVerificationException e) {
            return -1;
        }
    }
}
