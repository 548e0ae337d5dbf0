-- Esquema do minhaquadra para PostgreSQL: tabelas e as funcoes que os DAOs chamam.
DROP SCHEMA IF EXISTS public CASCADE;
DROP SCHEMA IF EXISTS dbo CASCADE;
CREATE SCHEMA public;
CREATE SCHEMA dbo;

CREATE TABLE acessos (codacesso serial PRIMARY KEY, descricao varchar(60), adm int, quadras int, reservas int,
  manutencoes int, itens_manutencoes int, relatorios int);
CREATE TABLE usuarios (matricula int PRIMARY KEY, nome varchar(100), acesso int, senha varchar(64));
CREATE TABLE itens (coditem serial PRIMARY KEY, descricao varchar(100), valor real);
CREATE TABLE tipos_quadra (codtipo serial PRIMARY KEY, descricao varchar(60) UNIQUE);
CREATE TABLE quadras (codquadra serial PRIMARY KEY, tipo int, descricao varchar(100), situacao int, coberta int);
CREATE TABLE associados (codassociado serial PRIMARY KEY, matricula int, categoria varchar(5), num_dep int,
  nome varchar(60), sobre_nome varchar(100), celular varchar(20));
CREATE TABLE reservas (codreserva serial PRIMARY KEY, tipo_reserva varchar(1), codtipo_reserva int,
  data_inicial date, data_final date, hora_inicial time, hora_final time);
CREATE TABLE reservas_quadras (codreservaquadra serial PRIMARY KEY, codquadra int, codreserva int, tipo_reserva varchar(1));
CREATE TABLE torneios (codtorneio serial PRIMARY KEY, descricao varchar(100), sem_inicio int, sem_final int);
CREATE TABLE escolinhas (codescolinha serial PRIMARY KEY, descricao varchar(100),
  dom int, seg int, ter int, qua int, qui int, sex int, sab int);
CREATE TABLE manutencoes (codmanutencao serial PRIMARY KEY, valor_total real);
CREATE TABLE itens_manutencao (codmanutencao int, coditem int, qtd int, valor real);

-- Associados do clube (cadastro externo ao sistema; o sistema so os le)
INSERT INTO associados (matricula, categoria, num_dep, nome, sobre_nome, celular) VALUES
  (1001, 'T', 2, 'Ana', 'Souza', '11 90000-0001'),
  (1002, 'C', 0, 'Bruno', 'Lima', '11 90000-0002');

-- Acessos
CREATE FUNCTION acessos_insert(p_cod int, p_desc varchar, p_adm int, p_quadras int, p_reservas int,
  p_manutencoes int, p_itens int, p_relatorios int) RETURNS int AS $$
  INSERT INTO acessos VALUES (COALESCE(NULLIF(p_cod, 0), nextval('acessos_codacesso_seq')), p_desc, p_adm,
    p_quadras, p_reservas, p_manutencoes, p_itens, p_relatorios)
  ON CONFLICT (codacesso) DO UPDATE SET descricao = EXCLUDED.descricao, adm = EXCLUDED.adm, quadras = EXCLUDED.quadras,
    reservas = EXCLUDED.reservas, manutencoes = EXCLUDED.manutencoes, itens_manutencoes = EXCLUDED.itens_manutencoes,
    relatorios = EXCLUDED.relatorios
  RETURNING 1 $$ LANGUAGE sql;
CREATE FUNCTION acessos_delete(p_cod int) RETURNS int AS $$
  WITH d AS (DELETE FROM acessos WHERE codacesso = p_cod RETURNING 1) SELECT count(*)::int FROM d $$ LANGUAGE sql;
CREATE FUNCTION acessos_gets(p_cod int, p_desc varchar) RETURNS SETOF acessos AS $$
  SELECT * FROM acessos WHERE (p_cod = 0 OR codacesso = p_cod) AND (COALESCE(p_desc, '') = '' OR descricao = p_desc)
  ORDER BY codacesso $$ LANGUAGE sql;

-- Usuarios
CREATE FUNCTION usuario_insert(p_mat int, p_nome varchar, p_acesso int, p_senha varchar) RETURNS int AS $$
  INSERT INTO usuarios VALUES (p_mat, p_nome, p_acesso, p_senha)
  ON CONFLICT (matricula) DO UPDATE SET nome = EXCLUDED.nome, acesso = EXCLUDED.acesso, senha = EXCLUDED.senha
  RETURNING 1 $$ LANGUAGE sql;
CREATE FUNCTION usuario_delete(p_mat int) RETURNS int AS $$
  WITH d AS (DELETE FROM usuarios WHERE matricula = p_mat RETURNING 1) SELECT count(*)::int FROM d $$ LANGUAGE sql;
CREATE FUNCTION usuarios_gets() RETURNS SETOF usuarios AS $$ SELECT * FROM usuarios ORDER BY matricula $$ LANGUAGE sql;
CREATE FUNCTION usuarios_gets(p_mat int) RETURNS SETOF usuarios AS $$
  SELECT * FROM usuarios WHERE matricula = p_mat $$ LANGUAGE sql;
CREATE FUNCTION usuario_get_login(p_mat varchar, p_senha varchar) RETURNS SETOF usuarios AS $$
  SELECT * FROM usuarios WHERE matricula::varchar = p_mat AND senha = p_senha $$ LANGUAGE sql;
CREATE FUNCTION busca_funcionario(p_mat int) RETURNS TABLE (nome varchar) AS $$
  SELECT u.nome FROM usuarios u WHERE u.matricula = p_mat $$ LANGUAGE sql;

-- Itens
CREATE FUNCTION item_insert(p_cod int, p_desc varchar, p_valor real) RETURNS int AS $$
  INSERT INTO itens VALUES (COALESCE(NULLIF(p_cod, 0), nextval('itens_coditem_seq')), p_desc, p_valor)
  ON CONFLICT (coditem) DO UPDATE SET descricao = EXCLUDED.descricao, valor = EXCLUDED.valor
  RETURNING 1 $$ LANGUAGE sql;
CREATE FUNCTION item_delete(p_cod int) RETURNS int AS $$
  WITH d AS (DELETE FROM itens WHERE coditem = p_cod RETURNING 1) SELECT count(*)::int FROM d $$ LANGUAGE sql;
CREATE FUNCTION item_gets(p_cod int, p_desc varchar) RETURNS SETOF itens AS $$
  SELECT * FROM itens WHERE (p_cod = 0 OR coditem = p_cod) AND (COALESCE(p_desc, '') = '' OR descricao = p_desc)
  ORDER BY coditem $$ LANGUAGE sql;

-- Tipos de quadra e quadras
CREATE FUNCTION tipo_quadra_insert(p_desc varchar) RETURNS int AS $$
  INSERT INTO tipos_quadra (descricao) VALUES (p_desc) RETURNING 1 $$ LANGUAGE sql;
CREATE FUNCTION tipo_quadra_get(p_cod int, p_desc varchar) RETURNS SETOF tipos_quadra AS $$
  SELECT * FROM tipos_quadra WHERE (p_cod = 0 OR codtipo = p_cod) AND (COALESCE(p_desc, '') = '' OR descricao = p_desc)
  ORDER BY codtipo $$ LANGUAGE sql;
CREATE FUNCTION tipo_quadra_gets() RETURNS SETOF tipos_quadra AS $$ SELECT * FROM tipos_quadra ORDER BY codtipo $$ LANGUAGE sql;
CREATE FUNCTION tipo_quadra_get_cod(p_desc varchar) RETURNS TABLE (codtipo int) AS $$
  SELECT t.codtipo FROM tipos_quadra t WHERE t.descricao = p_desc $$ LANGUAGE sql;
CREATE FUNCTION quadra_insert(p_cod int, p_tipo int, p_desc varchar, p_disp varchar, p_cob varchar) RETURNS int AS $$
  INSERT INTO quadras VALUES (COALESCE(NULLIF(p_cod, 0), nextval('quadras_codquadra_seq')), p_tipo, p_desc,
    p_disp::int, p_cob::int)
  ON CONFLICT (codquadra) DO UPDATE SET tipo = EXCLUDED.tipo, descricao = EXCLUDED.descricao,
    situacao = EXCLUDED.situacao, coberta = EXCLUDED.coberta
  RETURNING 1 $$ LANGUAGE sql;
CREATE FUNCTION quadra_delete(p_cod int) RETURNS int AS $$
  WITH d AS (DELETE FROM quadras WHERE codquadra = p_cod RETURNING 1) SELECT count(*)::int FROM d $$ LANGUAGE sql;
CREATE VIEW quadras_esporte AS
  SELECT q.codquadra, q.tipo, q.descricao, q.situacao, q.coberta, t.descricao AS esporte
  FROM quadras q LEFT JOIN tipos_quadra t ON t.codtipo = q.tipo;
CREATE FUNCTION quadra_gets() RETURNS SETOF quadras_esporte AS $$
  SELECT * FROM quadras_esporte ORDER BY codquadra $$ LANGUAGE sql;
CREATE FUNCTION quadra_get(p_tipo int) RETURNS SETOF quadras_esporte AS $$
  SELECT * FROM quadras_esporte WHERE tipo = p_tipo ORDER BY codquadra $$ LANGUAGE sql;
CREATE FUNCTION quadra_get_tipo(p_esporte varchar) RETURNS SETOF quadras_esporte AS $$
  SELECT * FROM quadras_esporte WHERE esporte = p_esporte ORDER BY codquadra $$ LANGUAGE sql;
CREATE FUNCTION quadra_get_descricao(p_desc varchar) RETURNS SETOF quadras_esporte AS $$
  SELECT * FROM quadras_esporte WHERE descricao = p_desc ORDER BY codquadra $$ LANGUAGE sql;
-- SITUACAO 0 = livre no periodo, 1 = ja reservada
CREATE FUNCTION quadra_get_data_disponivel(p_esporte varchar, p_di date, p_df date, p_hi time, p_hf time)
  RETURNS TABLE (codquadra int, descricao varchar, situacao int) AS $$
  SELECT q.codquadra, q.descricao, CASE WHEN EXISTS (SELECT 1 FROM reservas_quadras rq JOIN reservas r ON r.codreserva = rq.codreserva
      WHERE rq.codquadra = q.codquadra AND r.data_inicial <= p_df AND r.data_final >= p_di
        AND r.hora_inicial < p_hf AND r.hora_final > p_hi) THEN 1 ELSE 0 END
  FROM quadras_esporte q WHERE q.esporte = p_esporte ORDER BY q.codquadra $$ LANGUAGE sql;
CREATE FUNCTION quadra_get_hora_disponivel(p_esporte varchar, p_hi time, p_hf time)
  RETURNS TABLE (codquadra int, descricao varchar, situacao int) AS $$
  SELECT * FROM quadra_get_data_disponivel(p_esporte, current_date, current_date, p_hi, p_hf) $$ LANGUAGE sql;

-- Reservas
CREATE FUNCTION reserva_add(p_cod int, p_tipo varchar, p_codtipo int, p_di date, p_df date, p_hi time, p_hf time)
  RETURNS int AS $$
  INSERT INTO reservas VALUES (COALESCE(NULLIF(p_cod, 0), nextval('reservas_codreserva_seq')), p_tipo, p_codtipo,
    p_di, p_df, p_hi, p_hf) RETURNING codreserva $$ LANGUAGE sql;
CREATE FUNCTION reserva_del(p_cod int) RETURNS int AS $$
  WITH d AS (DELETE FROM reservas WHERE codreserva = p_cod RETURNING 1) SELECT count(*)::int FROM d $$ LANGUAGE sql;
CREATE FUNCTION reservas_quadras_add(p_quadra int, p_reserva int, p_tipo varchar) RETURNS int AS $$
  INSERT INTO reservas_quadras (codquadra, codreserva, tipo_reserva) VALUES (p_quadra, p_reserva, p_tipo)
  RETURNING codreservaquadra $$ LANGUAGE sql;
CREATE FUNCTION reservas_quadras_del(p_reserva int) RETURNS int AS $$
  WITH d AS (DELETE FROM reservas_quadras WHERE codreserva = p_reserva RETURNING 1) SELECT count(*)::int FROM d $$ LANGUAGE sql;
CREATE FUNCTION reservas_quadras_get(p_reserva int, p_codtipo int, p_tipo varchar)
  RETURNS TABLE (codquadra int, esporte varchar) AS $$
  SELECT rq.codquadra, q.esporte FROM reservas_quadras rq JOIN reservas r ON r.codreserva = rq.codreserva
    LEFT JOIN quadras_esporte q ON q.codquadra = rq.codquadra
  WHERE rq.codreserva = p_reserva AND r.codtipo_reserva = p_codtipo AND rq.tipo_reserva = p_tipo $$ LANGUAGE sql;
CREATE FUNCTION reserva_gets() RETURNS TABLE (codreserva int, tipo_reserva varchar, codtipo_reserva int, data_inicial date,
  data_final date, hora_inicial time, hora_final time, descricao varchar) AS $$
  SELECT r.*, COALESCE(t.descricao, e.descricao) FROM reservas r
    LEFT JOIN torneios t ON r.tipo_reserva = 'T' AND t.codtorneio = r.codtipo_reserva
    LEFT JOIN escolinhas e ON r.tipo_reserva = 'E' AND e.codescolinha = r.codtipo_reserva
  ORDER BY r.codreserva $$ LANGUAGE sql;
CREATE FUNCTION torneio_add(p_desc varchar, p_ini int, p_fim int) RETURNS int AS $$
  INSERT INTO torneios (descricao, sem_inicio, sem_final) VALUES (p_desc, p_ini, p_fim) RETURNING codtorneio $$ LANGUAGE sql;
CREATE FUNCTION torneio_gets() RETURNS TABLE (codreserva int, tipo_reserva varchar, codtipo_reserva int, data_inicial date,
  data_final date, hora_inicial time, hora_final time, codtorneio int, descricao varchar, sem_inicio int, sem_final int) AS $$
  SELECT r.*, t.* FROM reservas r JOIN torneios t ON t.codtorneio = r.codtipo_reserva
  WHERE r.tipo_reserva = 'T' ORDER BY r.codreserva $$ LANGUAGE sql;
CREATE FUNCTION escolinha_add(p_desc varchar, p_dom int, p_seg int, p_ter int, p_qua int, p_qui int, p_sex int, p_sab int)
  RETURNS int AS $$
  INSERT INTO escolinhas (descricao, dom, seg, ter, qua, qui, sex, sab)
  VALUES (p_desc, p_dom, p_seg, p_ter, p_qua, p_qui, p_sex, p_sab) RETURNING codescolinha $$ LANGUAGE sql;
CREATE FUNCTION escolinha_gets() RETURNS TABLE (codreserva int, tipo_reserva varchar, codtipo_reserva int, data_inicial date,
  data_final date, hora_inicial time, hora_final time, codescolinha int, descricao varchar,
  dom int, seg int, ter int, qua int, qui int, sex int, sab int) AS $$
  SELECT r.*, e.* FROM reservas r JOIN escolinhas e ON e.codescolinha = r.codtipo_reserva
  WHERE r.tipo_reserva = 'E' ORDER BY r.codreserva $$ LANGUAGE sql;
CREATE FUNCTION associado_gets() RETURNS SETOF associados AS $$ SELECT * FROM associados ORDER BY codassociado $$ LANGUAGE sql;
CREATE FUNCTION associado_get(p_cat varchar, p_mat int) RETURNS TABLE (nome varchar, sbnome varchar) AS $$
  SELECT a.nome, a.sobre_nome FROM associados a WHERE a.categoria = p_cat AND a.matricula = p_mat $$ LANGUAGE sql;
CREATE FUNCTION reservas_associados_get() RETURNS TABLE (codreserva int, tipo_reserva varchar, codtipo_reserva int,
  data_inicial date, data_final date, hora_inicial time, hora_final time, codsocio int, matricula int, categoria varchar,
  num_dep int, nome varchar, sbnome varchar) AS $$
  SELECT r.*, a.codassociado, a.matricula, a.categoria, a.num_dep, a.nome, a.sobre_nome
  FROM reservas r JOIN associados a ON a.matricula = r.codtipo_reserva
  WHERE r.tipo_reserva = 'A' ORDER BY r.codreserva $$ LANGUAGE sql;
CREATE FUNCTION manutencao_insert(p_total real) RETURNS int AS $$
  INSERT INTO manutencoes (valor_total) VALUES (p_total) RETURNING codmanutencao $$ LANGUAGE sql;
CREATE FUNCTION item_manutencao_insert(p_manutencao real, p_item int, p_qtd int, p_valor real) RETURNS int AS $$
  INSERT INTO itens_manutencao VALUES (p_manutencao::int, p_item, p_qtd, p_valor) RETURNING 1 $$ LANGUAGE sql;
CREATE FUNCTION manutencao_gets() RETURNS TABLE (codreserva int, tipo_reserva varchar, codtipo_reserva int, data_inicial date,
  data_final date, hora_inicial time, hora_final time, codmanutencao int, valor_total real) AS $$
  SELECT r.*, m.* FROM reservas r JOIN manutencoes m ON m.codmanutencao = r.codtipo_reserva
  WHERE r.tipo_reserva = 'M' ORDER BY r.codreserva $$ LANGUAGE sql;

-- Conflitos: quantas reservas cruzam o periodo de datas / de horas
CREATE FUNCTION dbo.fn_datas_emconflito(p_di date, p_df date) RETURNS int AS $$
  SELECT count(*)::int FROM public.reservas WHERE data_inicial <= p_df AND data_final >= p_di $$ LANGUAGE sql;
CREATE FUNCTION dbo.fn_horas_emconflito(p_hi time, p_hf time) RETURNS int AS $$
  SELECT count(*)::int FROM public.reservas WHERE hora_inicial < p_hf AND hora_final > p_hi $$ LANGUAGE sql;
