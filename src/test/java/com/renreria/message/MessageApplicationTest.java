package com.renreria.message;

import static org.junit.jupiter.api.Assertions.*;

import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.SmsServer;

class MessageApplicationTest {

    @BeforeAll
    static void startStandIn() throws Exception {
        // The server and properties must exist before any SMS is sent, which is why this runs once
        // before every test.
        SmsServer.main(new String[] {"18089"});
        System.setProperty("sms.endpoint", "127.0.0.1:18089");
        System.setProperty("mqtt.url", "tcp://127.0.0.1:1883");
    }

    @Test
    void sendCodeSendsOneSms() {
        Object response = new SendMessage().sendCode("13800000000", "Room 101");
        assertEquals("OK", ((SendSmsResponse) response).getCode());
        // System.err is swapped so the failure logged by sendCode can be inspected, then restored
        // before asserting.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log));
        // An empty phone number makes the server answer MissingPhoneNumbers, so sendCode returns
        // its failure text.
        Object failure = new SendMessage().sendCode("", "Room 101");
        System.setErr(err);
        assertEquals("发送失败！", failure);
        assertTrue(log.toString().contains("MissingPhoneNumbers"));
    }

    @Test
    void alertSendsOneSmsPerRowOfItsMac() throws Exception {
        SendMessage db = new SendMessage();
        try (Connection con = DriverManager.getConnection(db.url, db.username, db.password)) {
            // Two rows share TEST:MAC:1 and one has TEST:MAC:2, so the first alert should yield
            // two messages and the second one.
            con.createStatement().execute("INSERT INTO tb_alert VALUES ('TEST:MAC:1','13800000001','Room 1'),"
                    + "('TEST:MAC:1','13800000002','Room 2'),('TEST:MAC:2','13800000003','Room 3')");
            try {
                // The other test may already have recorded messages.
                SmsServer.sent.clear();
                MessageApplication.main(new String[0]);
                MqttClient publisher = new MqttClient("tcp://127.0.0.1:1883", "AlertTest", null);
                publisher.connect();
                publisher.publish("Alert", "TEST:MAC:1".getBytes(), 0, false);
                // This polls for up to 100 × 100 ms, or 10 seconds, until two messages arrive.
                for (int i = 0; i < 100 && SmsServer.sent.size() < 2; i++) Thread.sleep(100);
                // Takes over the program's session: it loses its connection and reconnects.
                MqttConnectOptions resume = new MqttConnectOptions();
                resume.setCleanSession(false);
                // This reuses the AlertClient ID without a clean session, so the broker drops the
                // program's connection. The 3-second sleep leaves time to reconnect before the
                // next alert proves it still receives.
                MqttClient intruder = new MqttClient("tcp://127.0.0.1:1883", "AlertClient", null);
                intruder.connect(resume);
                intruder.disconnect();
                Thread.sleep(3000);
                publisher.publish("Alert", "TEST:MAC:2".getBytes(), 0, false);
                for (int i = 0; i < 100 && SmsServer.sent.size() < 3; i++) Thread.sleep(100);
                publisher.disconnect();
                // Sorting removes any dependence on delivery order.
                assertEquals(List.of("13800000001{\"address\":\"Room 1\"}", "13800000002{\"address\":\"Room 2\"}", "13800000003{\"address\":\"Room 3\"}"),
                        SmsServer.sent.stream().map(sms -> sms.get("PhoneNumbers") + sms.get("TemplateParam")).sorted().toList());
            } finally {
                // The test rows are removed even when an assertion fails.
                con.createStatement().execute("DELETE FROM tb_alert WHERE amac LIKE 'TEST:MAC:%'");
            }
        }
    }
}
