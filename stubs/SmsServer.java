// Stand-in for Alibaba Cloud's SMS service: prints each SendSms message instead of sending it.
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
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            String phone = params.get("PhoneNumbers");
            String body = "{\"Code\":\"MissingPhoneNumbers\",\"Message\":\"PhoneNumbers is mandatory.\"}";
            // Only PhoneNumbers is checked: the signature, access key, sign name and template code
            // are ignored, whereas Alibaba Cloud's SMS service rejects requests that fail those
            // checks.
            if (phone != null && !phone.isEmpty()) {
                System.out.println("SMS to " + phone + ": " + params.get("TemplateParam"));
                sent.add(params);
                body = "{\"Code\":\"OK\",\"Message\":\"OK\",\"BizId\":\"" + UUID.randomUUID() + "\",\"RequestId\":\"" + UUID.randomUUID() + "\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(body.contains("OK") ? 200 : 400, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }
}
