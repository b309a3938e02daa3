-- Schema of the traffic back office for H2 in Oracle mode (stand-in for the Oracle server).
-- Idempotent: run by the JDBC URL's INIT on every new connection.

-- user operation log and its types
CREATE TABLE IF NOT EXISTS CF_USER_LOG_JL (id NUMBER PRIMARY KEY, userid NUMBER, userip VARCHAR2(4000), funcid NUMBER, czlxid NUMBER, createtime DATE, memo VARCHAR2(4000));
CREATE SEQUENCE IF NOT EXISTS SEQ_CF_USER_LOG_JL;
CREATE TABLE IF NOT EXISTS CF_USER_CZLX_JC (id NUMBER PRIMARY KEY, name VARCHAR2(4000));
MERGE INTO CF_USER_CZLX_JC t USING (SELECT 1 id, '查询' name FROM dual UNION ALL SELECT 2, '新增' FROM dual UNION ALL SELECT 3, '修改' FROM dual UNION ALL SELECT 4, '删除' FROM dual) s ON (t.id = s.id) WHEN NOT MATCHED THEN INSERT (id, name) VALUES (s.id, s.name);

-- dictionaries (busibase/cidian)
CREATE TABLE IF NOT EXISTS TR_CL_HPLX_JC (id NUMBER PRIMARY KEY, code VARCHAR2(4000), name VARCHAR2(4000), memo VARCHAR2(4000));
CREATE SEQUENCE IF NOT EXISTS SEQ_TR_CL_HPLX_JC;
