/*
 * Exercises RequestT against a local stub server. setUp starts the server on port 81 with sample
 * data, registers an echo handler and a counting handler, and points RequestT.sBaseUrl at that
 * port. The echo handler returns the name parameter and the number of parameters, so the parsed
 * Answer shows what actually reached the server. The count handler returns a new number on each
 * hit, so two equal answers mean the second one was served without a new request.
 */
package cn.zalvotec.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestTTest {
    /**
     * Filled from the echo handler's map by matching its keys, name and size.
     */
    static class Answer {
        String name;
        int size;
    }

    static class EchoRequest extends RequestT<Answer> {
        @Override
        public String getUrl() {
            return "api/test/echo";
        }
    }

    /**
     * Incremented by the count handler each time a request reaches it, so any two answers it
     * serves differ.
     */
    private final AtomicInteger calls = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        StubServer.start(81, new File("stubs/sample-data.json"));
        StubServer.register("api/test/echo", (params, data) -> {
            Map<String, Object> answer = new HashMap<>();
            answer.put("name", params.get("name"));
            answer.put("size", params.size());
            return answer;
        });
        StubServer.register("api/test/count", (params, data) -> calls.incrementAndGet());
        RequestT.sBaseUrl = "http://webapi.example:81/";
    }

    @Test
    public void paramsArriveAndTheAnswerIsParsed() {
        EchoRequest request = new EchoRequest();
        // Spaces, & and = in the value must survive encoding unchanged. Together with the map's
        // single key this makes two parameters, hence the expected size of 2.
        request.addParams("name", "a b&c=d");
        Map<String, String> more = new HashMap<>();
        more.put("key", "k");
        request.addParams(more);
        Answer answer = request.request().blockingFirst();
        assertEquals("a b&c=d", answer.name);
        assertEquals(2, answer.size);
    }

    @Test
    public void cachedStringAnswerIsReusedWithinItsTime() {
        StringRequest request = new StringRequest() {
            @Override
            public String getUrl() {
                addParams("lat", "30.1");
                return "api/test/count";
            }
        };
        // With true and 60, the second call returns the first body. The plain call and a time of 0
        // both reach the count handler again and get a new number.
        String first = request.request(true, 60, false).blockingFirst();
        assertEquals(first, request.request(true, 60, false).blockingFirst());
        assertNotEquals(first, request.request().blockingFirst());
        assertNotEquals(first, request.request(true, 0, false).blockingFirst());
    }

    @Test
    public void unreachableServerReachesTheErrorConsumer() {
        // init repoints the base URL, so the request fails at host lookup. The array lets the
        // lambda pass the error back, and the assertion message shows the actual error if its type
        // is wrong.
        RequestT.init("http://unreachable.example:81/", null);
        Throwable[] error = new Throwable[1];
        new EchoRequest().request().blockingSubscribe(answer -> { }, e -> error[0] = e);
        assertTrue(String.valueOf(error[0]), error[0] instanceof UnknownHostException);
    }
}
