package backend;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The backend replacement's own rules, over HTTP on loopback.
 */
public class BackendServerTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Status code and body of one request. */
    private Object[] call(String method, String path, String type, String body, String bearer) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (bearer != null) {
            c.setRequestProperty("Authorization", "Bearer " + bearer);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Object[]{status, new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    private Object[] form(String path, String body, String bearer) throws Exception {
        return call("POST", path, "application/x-www-form-urlencoded", body, bearer);
    }

    private String challenge() throws Exception {
        return new JSONObject((String) call("GET", "/api/mobile-anon/user/register-challenge", null, null, null)[1]).getString("challenge");
    }

    private Object[] create(String androidId, String challenge, String token) throws Exception {
        JSONObject device = new JSONObject().put("androidId", androidId).put("password", "pw-" + androidId)
                .put("registerTokenChallenge", challenge).put("registerToken", token);
        String body = new JSONObject().put("user", new JSONObject().put("device", device)).toString();
        return call("POST", "/api/mobile-anon/user/create", "application/json", body, null);
    }

    /** Creates a device and logs it in; returns the JWT. */
    private String login(String androidId) throws Exception {
        String challenge = challenge();
        Object[] created = create(androidId, challenge, BackendServer.registerToken(challenge));
        String uuid = new JSONObject((String) created[1]).getJSONObject("device").getString("uuid");
        Object[] auth = form("/api/mobile-anon/auth/device", "uuid=" + uuid + "&password=pw-" + androidId, null);
        return new JSONObject((String) auth[1]).getString("token");
    }

    /** The token the native library makes (ed.c, built by gcc into a small harness) passes; a forged one does not. */
    @Test
    public void createAcceptsOnlyTheNativeRegisterToken() throws Exception {
        File harness = new File("target/ed-harness");
        File source = new File("target/ed-harness.c");
        Files.writeString(source.toPath(), "#include <stdio.h>\n#include \"ed.h\"\n"
                + "int main(int c, char **v) { char t[65]; ed_register_token(v[1], t); puts(t); return 0; }\n");
        String jdk = System.getProperty("java.home");
        Process gcc = new ProcessBuilder("gcc", "-Isrc/main/jni", "-I" + jdk + "/include", "-I" + jdk + "/include/linux",
                "-o", harness.getPath(), source.getPath(), "src/main/jni/ed.c").inheritIO().start();
        assertEquals(0, gcc.waitFor());

        String challenge = challenge();
        Object[] forged = create("a1", challenge, BackendServer.registerToken(challenge + "0"));
        assertEquals(400, forged[0]);
        assertEquals(100, new JSONObject((String) forged[1]).getInt("code"));

        challenge = challenge();
        Process run = new ProcessBuilder(harness.getPath(), challenge).start();
        String nativeToken = new String(run.getInputStream().readAllBytes(), StandardCharsets.US_ASCII).trim();
        assertEquals(200, create("a1", challenge, nativeToken)[0]);
        // each challenge serves once
        assertEquals(400, create("a2", challenge, nativeToken)[0]);
    }

    @Test
    public void authDeviceWithWrongPasswordIs401() throws Exception {
        String challenge = challenge();
        Object[] created = create("a1", challenge, BackendServer.registerToken(challenge));
        String uuid = new JSONObject((String) created[1]).getJSONObject("device").getString("uuid");
        assertEquals(401, form("/api/mobile-anon/auth/device", "uuid=" + uuid + "&password=wrong", null)[0]);
        assertEquals(200, form("/api/mobile-anon/auth/device", "uuid=" + uuid + "&password=pw-a1", null)[0]);
    }

    @Test
    public void takenEmailAndSmallWalletAre400WithTheirCodes() throws Exception {
        String first = login("a1");
        String second = login("a2");
        String register = "email=Ann%40example.org&password=secret&dayOfBirth=1990-05-01&jwsResult=x";
        assertEquals(200, form("/api/mobile/user/register/email", register, first)[0]);
        Object[] taken = form("/api/mobile/user/register/email", register.replace("Ann", "ann"), second);
        assertEquals(400, taken[0]);
        assertEquals(203, new JSONObject((String) taken[1]).getInt("code"));

        Object[] payout = form("/api/mobile/payout/request/1", "option=11&email=ann%40example.org", second);
        assertEquals(400, payout[0]);
        assertEquals(400, new JSONObject((String) payout[1]).getInt("code"));
    }

    @Test
    public void bearerTokenMustBeSignedAndUnexpired() throws Exception {
        String token = login("a1");
        assertEquals(200, call("GET", "/api/mobile/user", null, null, token)[0]);
        assertEquals(401, call("GET", "/api/mobile/user", null, null, null)[0]);

        String[] parts = token.split("\\.");
        JSONObject payload = new JSONObject(new String(java.util.Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        payload.put("exp", System.currentTimeMillis() / 1000 - 1);
        assertEquals(401, call("GET", "/api/mobile/user", null, null, server.sign(payload))[0]);
        String unsigned = parts[0] + "." + java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(payload.put("exp", payload.getLong("exp") + 7200).toString().getBytes(StandardCharsets.UTF_8)) + "." + parts[2];
        assertEquals(401, call("GET", "/api/mobile/user", null, null, unsigned)[0]);
    }
}
