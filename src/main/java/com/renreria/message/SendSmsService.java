/*
 * Sends one text message through Alibaba Cloud's SMS API: a client is built with a fixed region
 * and key pair, a SendSms request is filled with the phone number, sign name, template and JSON
 * template parameters, and the service's parsed response is returned.
 */
package com.renreria.message;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.profile.DefaultProfile;
import com.google.gson.JsonObject;

public class SendSmsService {
    public static SendSmsResponse sendSms(String phone, String address) throws ClientException {
        DefaultAcsClient client = new DefaultAcsClient(DefaultProfile.getProfile("cn-hangzhou", "<sms-access-key-id>", "<sms-access-key-secret>"));
        SendSmsRequest request = new SendSmsRequest();
        // The endpoint is read from the sms.endpoint system property on every call, so setting it
        // beforehand redirects requests.
        request.setSysEndpoint(System.getProperty("sms.endpoint", "dysmsapi.aliyuncs.com"));
        request.setPhoneNumbers(phone);
        request.setSignName("<sms-sign-name>");
        request.setTemplateCode("<sms-template-code>");
        JsonObject param = new JsonObject();
        // An address of "Room 101" becomes {"address":"Room 101"}.
        param.addProperty("address", address);
        request.setTemplateParam(param.toString());
        return client.getAcsResponse(request);
    }
}
