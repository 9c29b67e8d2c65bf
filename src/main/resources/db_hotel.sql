CREATE DATABASE IF NOT EXISTS db_hotel;
CREATE TABLE IF NOT EXISTS db_hotel.tb_alert (amac VARCHAR(64), aphone VARCHAR(32), aaddress VARCHAR(255));
CREATE USER IF NOT EXISTS 'db_hotel'@'127.0.0.1' IDENTIFIED BY '<db-password>';
GRANT ALL PRIVILEGES ON db_hotel.* TO 'db_hotel'@'127.0.0.1';
