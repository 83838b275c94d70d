/*
 * Checks that AnalyJson decodes a key-suffixed encrypted reply before reading a field or a table,
 * and that text it cannot decode, plain or under another key, gives empty results rather than an
 * exception.
 */
package com.example.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import stubs.server.Wire;

/** AnalyJson reads the backend's replies: DES/CBC over the JSON, Base64, then the key. */
public class AnalyJsonTest {
    private static final String REPLY = Wire.encode(
            "{\"Code\":\"0000\",\"Msg\":\"成功\",\"returnvalue\":0,\"Table\":[{\"cc\":\"K1\"},{\"cc\":\"K2\"}]}", "20160503");

    @Test
    public void readsFieldsAndTablesOfAnEncodedReply() throws Exception {
        assertEquals("0000", AnalyJson.getStringResult(REPLY, "Code"));
        assertEquals("成功", AnalyJson.getStringResult(REPLY, "Msg"));
        // A numeric field comes back as its text, so 0 reads as "0".
        assertEquals("0", AnalyJson.getStringResult(REPLY, "returnvalue"));
        List<JSONObject> rows = AnalyJson.getJsonList(REPLY, "Table");
        assertEquals(2, rows.size());
        assertEquals("K2", rows.get(1).getString("cc"));
        // A table name absent from the reply gives an empty list.
        assertTrue(AnalyJson.getJsonList(REPLY, "Table1").isEmpty());
    }

    @Test
    public void aReplyItCannotReadGivesNothing() {
        String plain = "{\"Code\":\"0000\",\"Table\":[{\"cc\":\"K1\"}]}";
        assertEquals("", AnalyJson.getStringResult(plain, "Code"));
        assertTrue(AnalyJson.getJsonList(plain, "Table").isEmpty());
        // The key is the reply's last eight characters, so swapping them for another key leaves a
        // body that no longer decrypts.
        String otherKey = REPLY.substring(0, REPLY.length() - 8) + "20160504";
        assertEquals("", AnalyJson.getStringResult(otherKey, "Code"));
    }
}
