-- Interim: only the tables and columns the triggers of 003-triggers.xml use, until EclipseLink writes the DDL of the
-- entities (PersistenceManager.generateDDLScript); EclipseLink extends these tables at the first start (db.output=true).
CREATE TABLE produto (id BIGSERIAL PRIMARY KEY, quantidademinima NUMERIC(15,4), quantidadereservada NUMERIC(15,4));
CREATE TABLE movimentoestoque (id BIGSERIAL PRIMARY KEY, datamovimentacao TIMESTAMP, quantidade NUMERIC(15,4), tipomovimento VARCHAR(255), produto_id BIGINT, usuario_id BIGINT, quantanterior NUMERIC(15,4), quantatual NUMERIC(15,4), justificativa VARCHAR(255), origemmovimentacao VARCHAR(255));
CREATE TABLE pedido (id BIGSERIAL PRIMARY KEY, statuspedido VARCHAR(255));
CREATE TABLE itempedido (id BIGSERIAL PRIMARY KEY, pedido_id BIGINT, produto_id BIGINT, quantidade NUMERIC(15,4));
CREATE TABLE ordemservico (id BIGSERIAL PRIMARY KEY, status VARCHAR(255));
CREATE TABLE itemordemservico (id BIGSERIAL PRIMARY KEY, ordemservico_id BIGINT, produto_id BIGINT, quantidade NUMERIC(15,4));
CREATE TABLE caixa (id BIGSERIAL PRIMARY KEY, aberto BOOLEAN, empresa_id BIGINT, usuario_id BIGINT);
CREATE TABLE usuariocaixa (id BIGSERIAL PRIMARY KEY, empresa_id BIGINT, usuario_id BIGINT, caixa_id BIGINT);
CREATE TABLE ecf.consignacao (id BIGSERIAL PRIMARY KEY, cancelada BOOLEAN);
CREATE TABLE ecf.itemconsignacao (id BIGSERIAL PRIMARY KEY, consignacao_id BIGINT, produto_id BIGINT, quantidade NUMERIC(15,4));
CREATE TABLE ecf.itemconsignacaodevolucao (id BIGSERIAL PRIMARY KEY, item_id BIGINT, quantidade NUMERIC(15,4));
CREATE TABLE ecf.cupomfiscal (id BIGSERIAL PRIMARY KEY, numero BIGINT, codigoretornosat VARCHAR(255), contabil BOOLEAN, consignacaodevolucao_id BIGINT);
CREATE TABLE ecf.itemcupomfiscal (id BIGSERIAL PRIMARY KEY, cupomfiscal_id BIGINT, produto_id BIGINT, quantidade NUMERIC(15,4), estoquegerado BOOLEAN);
CREATE TABLE ecf.auxiliarvenda (id BIGSERIAL PRIMARY KEY, cancelada BOOLEAN, consignacaodevolucao_id BIGINT);
CREATE TABLE ecf.produtoauxiliarvenda (id BIGSERIAL PRIMARY KEY, auxiliarvenda_id BIGINT, produto_id BIGINT, quantidade NUMERIC(15,4));
CREATE TABLE notafiscal.notafiscalconsumidor (id BIGSERIAL PRIMARY KEY, numero BIGINT, codigoretorno VARCHAR(255), tipoemissao VARCHAR(255), tipofaturamento INTEGER, contabil BOOLEAN, usuariocadastro_id BIGINT);
CREATE TABLE notafiscal.itemnotafiscalconsumidor (id BIGSERIAL PRIMARY KEY, notafiscalconsumidor_id BIGINT, produto_id BIGINT, quantidade NUMERIC(15,4), estoquegerado BOOLEAN);
CREATE TABLE notafiscal.notafiscal (numero BIGINT, serie INTEGER, tipofaturamento INTEGER, ambiente VARCHAR(255), empresaid BIGINT, codigoretorno VARCHAR(255), contabil BOOLEAN, consignacaodevolucao_id BIGINT, PRIMARY KEY (numero, serie, tipofaturamento, ambiente, empresaid));
CREATE TABLE notafiscal.itemnotafiscal (id BIGSERIAL PRIMARY KEY, notafiscal_numero BIGINT, notafiscal_serie INTEGER, notafiscal_tipofaturamento INTEGER, notafiscal_ambiente VARCHAR(255), notafiscal_empresaid BIGINT, produto_id BIGINT, quantidade NUMERIC(15,4), estoquegerado BOOLEAN);
CREATE TABLE cte.cte (id BIGSERIAL PRIMARY KEY, numero BIGINT, serie INTEGER, ambiente VARCHAR(255), empresa_id BIGINT);
CREATE TABLE empresa (id BIGSERIAL PRIMARY KEY, ativa BOOLEAN, razaosocial VARCHAR(255), nomefantasia VARCHAR(255), cnpj VARCHAR(255));
CREATE TABLE papel (id BIGSERIAL PRIMARY KEY, descricao VARCHAR(255) NOT NULL UNIQUE, permissao_visualizar_painel BOOLEAN DEFAULT TRUE);
CREATE TABLE usuario (id BIGSERIAL PRIMARY KEY, nome VARCHAR(100) NOT NULL, usuario VARCHAR(50) NOT NULL, senha VARCHAR(50) NOT NULL, papel_id BIGINT, empresa_id BIGINT NOT NULL, ativo BOOLEAN, expira BOOLEAN, dataexpiracao TIMESTAMP, painelinformativoiniciarsistema BOOLEAN);
CREATE TABLE usuarioempresa (id BIGSERIAL PRIMARY KEY, usuario_id BIGINT, empresa_id BIGINT);
CREATE TABLE preferencia (id BIGSERIAL PRIMARY KEY, empresa_id BIGINT);
