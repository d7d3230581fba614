-- AI能力中心 aidb 库：表及预置数据
CREATE TABLE IF NOT EXISTS t_aicc_servicetype (fid BIGINT PRIMARY KEY, fnumber VARCHAR, fname VARCHAR);

CREATE TABLE IF NOT EXISTS t_aicc_service (fid BIGINT PRIMARY KEY, fnumber VARCHAR, fname VARCHAR,
  fcreatetime TIMESTAMP DEFAULT CURRENT_TIMESTAMP, fsupportstream CHAR(1), fenable CHAR(1) DEFAULT '1',
  fgroup BIGINT, frequestsample VARCHAR, frequestsample_tag VARCHAR, fresponsesample VARCHAR, fresponsesample_tag VARCHAR,
  fversion VARCHAR, fdesc VARCHAR, fstatus CHAR(1), fcreator BIGINT, fmodeltype VARCHAR,
  fllmtype VARCHAR, fllmmodelinfo VARCHAR, fpromptidstag VARCHAR, fprocessidstag VARCHAR, fagentidstag VARCHAR);

CREATE TABLE IF NOT EXISTS t_aicc_instance (fid BIGINT PRIMARY KEY, fnumber VARCHAR, fname VARCHAR, fservice BIGINT,
  fcreatetime TIMESTAMP DEFAULT CURRENT_TIMESTAMP, fstatus CHAR(1), fenable CHAR(1),
  fmaxparallel INT, fparalleltype VARCHAR, fauthtype VARCHAR, fusersecretkey VARCHAR, fclientid VARCHAR,
  fsecretkey VARCHAR, fprotocol VARCHAR, fcontexturl VARCHAR, fhost VARCHAR, fport INT,
  fmodelurl VARCHAR, fauthurl VARCHAR, fmodifier BIGINT);

CREATE TABLE IF NOT EXISTS t_aicc_tenant (fid BIGINT PRIMARY KEY, fnumber VARCHAR, fname VARCHAR,
  ftenanttype VARCHAR, fcqtenantid VARCHAR, fprodinstid VARCHAR, fcreator BIGINT, fstatus CHAR(1), fenable CHAR(1));

CREATE TABLE IF NOT EXISTS t_aicc_task (fid BIGINT PRIMARY KEY, fstatus VARCHAR, fresult VARCHAR, ferrcode VARCHAR,
  ferrmsg VARCHAR);

MERGE INTO t_aicc_servicetype (fid, fnumber, fname) KEY(fid) VALUES (1748600000000000000, 'nlp', '自然语言处理');

-- 预置的 Azure OpenAI 服务用旧名称，由升级插件改为新名称
MERGE INTO t_aicc_service (fid, fnumber, fname, fgroup, fsupportstream, fstatus, fmodeltype, fllmtype, fllmmodelinfo) KEY(fid) VALUES
  (1748600831986375680, 'azure_gpt35', 'GPT-3.5', 1748600000000000000, '1', 'C', 'LLM', 'openai', '[{"tag":"gpt-3.5-turbo"}]'),
  (1748600989516045312, 'azure_gpt35_16k', 'GPT-3.5-16K', 1748600000000000000, '1', 'C', 'LLM', 'openai', '[{"tag":"gpt-3.5-turbo-16k"}]'),
  (1748601447324326912, 'azure_gpt4_32k', 'GPT-4-32K', 1748600000000000000, '1', 'C', 'LLM', 'openai', '[{"tag":"gpt-4-32k"}]'),
  (1748601296832699392, 'azure_gpt4', 'GPT-4', 1748600000000000000, '1', 'C', 'LLM', 'openai', '[{"tag":"gpt-4"}]'),
  (1748601600000000000, 'bge_rerank', 'BGE Rerank', 1748600000000000000, '0', 'C', 'RERANK', NULL, NULL);
