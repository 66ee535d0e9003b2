/*
 * Exercises UE3JavaServerConnection against a LocalServer. BlackNet requests append a query to the
 * URL and return the body through the BlackNet callback. WWW requests answer through the WWW
 * callback, along with the caller's reference number. Bodies are expected line by line, each line
 * ending in \n. BlackNet failures are expected as NETERROR and WWW failures as an empty response.
 */
package com.dordevia.kogtest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;

public class ServerConnectionTest extends GameTest
{
    @Test
    public void blackNetRequestAnswersTheBody() throws Exception
    {
        try (LocalServer server = new LocalServer("line one\r\nline two"))
        {
            launch();
            UE3JavaServerConnection.ServerConnection.BlackNetRequest(server.url("/blacknet"), "?a=1");
            // CRLF line breaks come back as \n, and a final \n follows the last line.
            assertEquals("NativeCallback_BlackNetResponse(line one\nline two\n)", awaitCall("NativeCallback_BlackNetResponse"));
            assertEquals("[GET /blacknet?a=1]", server.requests.toString());

            ShadowUE3JavaApp.calls.clear();
            // A space in the query is expected to make the request fail before it reaches the
            // server, so the request count stays at 1.
            UE3JavaServerConnection.ServerConnection.BlackNetRequest(server.url("/blacknet"), "?driver=Ada Lovelace");
            assertEquals("NativeCallback_BlackNetResponse(NETERROR)", awaitCall("NativeCallback_BlackNetResponse"));
            assertEquals(1, server.requests.size());
        }
    }

    @Test
    public void wwwGetAnswersWithItsReference() throws Exception
    {
        try (LocalServer server = new LocalServer("{\"laps\":3}"))
        {
            launch();
            UE3JavaServerConnection.ServerConnection.WWWRequestGET(server.url("/race"), 7);
            assertEquals("NativeCallback_WWWResponse({\"laps\":3}\n, 7)", awaitCall("NativeCallback_WWWResponse"));
            assertEquals("[GET /race]", server.requests.toString());
        }
        try (LocalServer server = new LocalServer(204, ""))
        {
            ShadowUE3JavaApp.calls.clear();
            UE3JavaServerConnection.ServerConnection.WWWRequestGET(server.url("/race"), 10);
            // A 204 with no body gives an empty response with the reference, just like the
            // failures tested later.
            assertEquals("NativeCallback_WWWResponse(, 10)", awaitCall("NativeCallback_WWWResponse"));
        }
    }

    @Test
    public void wwwPostSendsEncodedArgumentsInTheQuery() throws Exception
    {
        try (LocalServer server = new LocalServer("saved"))
        {
            launch();
            UE3JavaServerConnection.ServerConnection.WWWRequestPOST(server.url("/score"), new String[] {"a", "b"}, new String[] {"x y", "1&2"}, 8);
            assertEquals("NativeCallback_WWWResponse(saved\n, 8)", awaitCall("NativeCallback_WWWResponse"));
            // Arguments are URL-encoded (space as +, & as %26) and added to the URL's query, each
            // after an &, even the first one.
            assertEquals("[POST /score?&a=x+y&b=1%262]", server.requests.toString());
        }
    }

    @Test
    public void failuresAnswerNetErrorOrAnEmptyResponse() throws Exception
    {
        String gone;
        try (LocalServer server = new LocalServer(""))
        {
            gone = server.url("/gone");
            launch();
            UE3JavaServerConnection.ServerConnection.BlackNetRequest(server.url("/empty"), "");
            // A 200 with an empty body counts as a failure for BlackNet.
            assertEquals("NativeCallback_BlackNetResponse(NETERROR)", awaitCall("NativeCallback_BlackNetResponse"));
        }
        ShadowUE3JavaApp.calls.clear();
        // gone points at the closed server's address, so no connection can be made.
        UE3JavaServerConnection.ServerConnection.BlackNetRequest(gone, "");
        assertEquals("NativeCallback_BlackNetResponse(NETERROR)", awaitCall("NativeCallback_BlackNetResponse"));
        UE3JavaServerConnection.ServerConnection.WWWRequestGET(gone, 9);
        assertEquals("NativeCallback_WWWResponse(, 9)", awaitCall("NativeCallback_WWWResponse"));

        try (ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()))
        {
            ShadowUE3JavaApp.calls.clear();
            UE3JavaServerConnection.ServerConnection.BlackNetRequest("http://127.0.0.1:" + stalled.getLocalPort() + "/blacknet", "");
            // A server that never answers must still end in NETERROR within 40 s.
            waitFor(40, () -> engine().contains("NativeCallback_BlackNetResponse(NETERROR)"));
        }
    }
}
