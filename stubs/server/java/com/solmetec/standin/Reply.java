// Stand-in for the app's backend, which can't be had: one HTTP answer of the stand-in.
package com.solmetec.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/** Status, content type and body of one answer; JSON answers carry the app's envelope. */
final class Reply {
    final int status;
    final String contentType;
    final byte[] body;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** {"code":"200","message":...} with "data" only when data is not null. */
    static Reply ok(String message, JsonElement data) {
        return envelope(200, "200", message, data);
    }

    static Reply ok(JsonElement data) {
        return ok("success", data);
    }

    /** Success with no "data": the shape BaseResult-typed calls need, since they read the root. */
    static Reply done(String message) {
        return ok(message, null);
    }

    /** An error answer: HTTP 200 so the app reads the envelope, code and message say what failed. */
    static Reply fail(String code, String message) {
        return envelope(200, code, message, null);
    }

    static Reply envelope(int httpStatus, String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null && !data.isJsonNull()) {
            o.add("data", data);
        }
        return new Reply(httpStatus, "application/json; charset=utf-8",
                o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply png(byte[] bytes) {
        return new Reply(200, "image/png", bytes);
    }
}
