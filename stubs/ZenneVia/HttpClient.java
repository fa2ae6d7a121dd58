// Stand-in for the outside HTTP engine's executor; the request it sends hands on to the JDK's HTTP client.
package ZenneVia;

import java.nio.charset.StandardCharsets;

/**
 * Sends an HttpRequest with a method and gives the response body.
 */
public class HttpClient {
    private byte[] responseBody = new byte[0];

    // The response body as text.
    public String send(HttpRequest request, String method) throws ProcedureException {
        return new String(requestBytes(request, method), StandardCharsets.UTF_8);
    }

    public byte[] requestBytes(HttpRequest request, String method) throws ProcedureException {
        request.execute(method);
        responseBody = request.getResponseBody();
        return responseBody;
    }

    // The body of the last response.
    public byte[] getResponseBody() {
        return responseBody;
    }
}
