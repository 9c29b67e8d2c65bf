/*
 * Finds the phone numbers and addresses stored for a device MAC in the tb_alert table, then sends
 * one SMS per matching row through SendSmsService. setMac must be called before FindPhone.
 */
package com.renreria.message;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SendMessage {
    String url = "jdbc:mysql://localhost:3306/db_hotel?serverTimezone=GMT%2B8";
    String username = "db_hotel";
    String password = "<db-password>";
    private String Mac;
    public void setMac(String mac){
        Mac = mac;
    }
    public void SendMessage(){

    }
    /**
     * Any exception becomes a failure string, so one failed send does not stop the loop in
     * FindPhone.
     */
    public Object sendCode(String phone,String address){
        try {
            return SendSmsService.sendSms(phone,address);
        }catch (Exception e){
            e.printStackTrace();
            return ("发送失败！");
        }
    }
    public void FindPhone(){
        // Opens a new connection on each call; try-with-resources closes it even when the query
        // throws.
        try(Connection con=DriverManager.getConnection(url,username,password)){
            String query = "SELECT * FROM tb_alert where amac = ?";
            PreparedStatement stmt =con.prepareStatement(query);
            stmt.setString(1, Mac);
            ResultSet rs = stmt.executeQuery();
            // No matching row means no SMS is sent.
            while(rs.next()){
                String phone = rs.getString("aphone");
                String address = rs.getString("aaddress");
                System.out.println(phone);
                sendCode(phone,address);
            }
            stmt.close();
            con.close();
        }catch(SQLException se){
            // SQL errors are printed only, so the caller gets no signal.
            se.printStackTrace();

        }
    }

}
