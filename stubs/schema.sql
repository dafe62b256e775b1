-- Schema of the wsxml 3.1 web service stand-in (stubs/WsxmlServer.java): the catalog of SqlConfig.db
-- and the table through which SqlTransaction opens, commits and rolls back a device's transaction.
CREATE DATABASE IF NOT EXISTS venvir;
USE venvir;
CREATE TABLE IF NOT EXISTS wsxml_sql_transactions (
    iddev_trn VARCHAR(64) NOT NULL,
    id_trn VARCHAR(64) NOT NULL,
    status_trn VARCHAR(16) NOT NULL,
    PRIMARY KEY (id_trn)
);
CREATE USER IF NOT EXISTS 'wsxml'@'localhost' IDENTIFIED BY 'wsxml';
CREATE USER IF NOT EXISTS 'wsxml'@'127.0.0.1' IDENTIFIED BY 'wsxml';
GRANT ALL PRIVILEGES ON *.* TO 'wsxml'@'localhost';
GRANT ALL PRIVILEGES ON *.* TO 'wsxml'@'127.0.0.1';
