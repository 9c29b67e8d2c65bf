// Stand-in for Alibaba Cloud's SMS service: answers the SDK's SendSms call on this machine,
// prints each message instead of sending it, and keeps it in `sent` for tests.
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class SmsServer {
    public static final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String phone = params.get("PhoneNumbers");
            int status = 200;
            String body;
            if (phone == null || phone.isEmpty()) {
                status = 400;
                body = "{\"Code\":\"MissingPhoneNumbers\",\"Message\":\"PhoneNumbers is mandatory for this action.\",\"RequestId\":\"" + UUID.randomUUID() + "\"}";
            } else {
                System.out.println("SMS to " + phone + ": " + params.get("TemplateParam"));
                sent.add(params);
                body = "{\"Code\":\"OK\",\"Message\":\"OK\",\"BizId\":\"" + UUID.randomUUID() + "\",\"RequestId\":\"" + UUID.randomUUID() + "\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }
}
