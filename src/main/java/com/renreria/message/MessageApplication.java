/*
 * Starts the Spring Boot application with DataSource auto-configuration excluded, then subscribes
 * an MQTT client to the "Alert" topic. Each alert message is passed to one shared SendMessage,
 * which looks up the contacts for the payload and texts each of them. Messages flow from broker to
 * PushCallback.messageArrived, then to setMac followed by FindPhone.
 */
package com.renreria.message;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;

@SpringBootApplication(exclude =DataSourceAutoConfiguration.class )
public class MessageApplication {

	public static void main(String[] args) {
		SpringApplication.run(MessageApplication.class, args);
		// Runs only after SpringApplication.run returns, so the subscription starts once the
		// context is up.
		MqttCon();
	}
	static void MqttCon() {
		System.out.println("Short Message Start!!!");
		String connstr = "已连接";
		try {
			// The broker URL can be overridden by the mqtt.url system property; the fixed client
			// id and in-memory persistence mean pending state is lost on restart.
			MqttClient client = new MqttClient(System.getProperty("mqtt.url", "tcp://172.27.5.8:1885"), "AlertClient", new MemoryPersistence());
			MqttConnectOptions mqtt_options = new MqttConnectOptions();
			// A persistent session with a fixed client id lets the broker keep the subscription
			// across reconnects.
			mqtt_options.setCleanSession(false);
			mqtt_options.setUserName("<mqtt-username>");
			mqtt_options.setPassword("<mqtt-password>".toCharArray());
			mqtt_options.setConnectionTimeout(70);
			mqtt_options.setKeepAliveInterval(60);
			mqtt_options.setAutomaticReconnect(true);
			// The callback is registered before connect and subscribe, so every delivered message
			// reaches it.
			client.setCallback(new PushCallback());
			client.connect(mqtt_options);
			client.subscribe("Alert", 0);
		}catch (MqttException e) {
			// On failure the method returns without subscribing, yet the finally block still
			// prints the start line.
			e.printStackTrace();
			return;
		}finally {
			System.out.println("Mqtt start...");
		}
	}

	static class PushCallback implements MqttCallback {
		/**
		 * A single instance serves every message; setMac and FindPhone must run back to back
		 * because the MAC is held in a field.
		 */
		SendMessage sm = new SendMessage();
		@Override
		public void connectionLost(Throwable cause) {
			System.out.println("连接断开，正在尝试连接......");
		}
		@Override
		public void messageArrived(String topic, MqttMessage message) throws Exception {
			System.out.println("接收消息主题 : " + topic);
			System.out.println("接收消息Qos : " + message.getQos());
			System.out.println("接收消息内容 : " + new String(message.getPayload()));
			// The alert payload is the device MAC used to look up the contacts to notify
			if (topic.equals("Alert")) {
				sm.setMac(new String(message.getPayload()));
				sm.FindPhone();
			}
		}
		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
			System.out.println("deliveryComplete---------" + token.isComplete());
		}
	}

}
