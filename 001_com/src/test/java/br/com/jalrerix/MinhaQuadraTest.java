package br.com.jalrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.jalrerix.model.ConnectionFactory;
import br.com.jalrerix.model.Main;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Starts the application on a free port against the PostgreSQL of .ci/postgres.sh, on a freshly loaded schema. */
public class MinhaQuadraTest {

	private static Server server;
	private static String base;

	@BeforeClass
	public static void iniciar() throws Exception {
		Properties p = new ConnectionFactory().getProperties();
		String sql;
		try (InputStream in = MinhaQuadraTest.class.getClassLoader().getResourceAsStream("minhaquadra.sql")) {
			sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Connection c = DriverManager.getConnection("jdbc:postgresql:" + p.getProperty("database.url")
				+ p.getProperty("database.dbname"), p.getProperty("database.usuario"), p.getProperty("database.senha"));
				Statement st = c.createStatement()) {
			st.execute(sql);
		}
		server = Main.iniciar(0);
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void parar() throws Exception {
		server.stop();
	}

	private static String cookie;

	/** Returns "status body"; keeps the session cookie of the last answer that set one. */
	static String http(String metodo, String caminho, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + caminho).openConnection();
		c.setRequestMethod(metodo);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = c.getResponseCode();
		String novo = c.getHeaderField("Set-Cookie");
		if (novo != null)
			cookie = novo.split(";")[0];
		ByteArrayOutputStream corpo = new ByteArrayOutputStream();
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			if (in != null)
				in.transferTo(corpo);
		}
		return status + " " + corpo.toString(StandardCharsets.UTF_8).trim();
	}

	private static final String MINHAQUADRA = "/minhaquadra";

	@Test
	public void usuarioCadastradoTrocaSenhaEntraEVeAPaginaDeAcessos() throws Exception {
		assertEquals("200 1", http("PUT", MINHAQUADRA + "/acesso/cadastrar/banco", "codAcesso=0&descricao=Gerente"
				+ "&eAdm=1&eQuadras=1&eReservas=1&eManutencoes=1&eItens=1&eRelatorios=1"));
		assertEquals("200 1", http("PUT", MINHAQUADRA + "/usuario/cadastrar/banco", "matricula=701&nome=Carla&acesso=Gerente"));
		assertEquals("200 Carla", http("POST", MINHAQUADRA + "/usuario/buscar/banco", "matricula=701"));
		cookie = null;
		assertEquals("200 0", http("PUT", MINHAQUADRA + "/usuario/alterarSenha/banco", "matricula=701&senha=segredo"));
		http("POST", "/login", "matricula=701&senha=");
		assertEquals("200 0", http("PUT", MINHAQUADRA + "/usuario/alterarSenha/banco", "matricula=1&senha=segredo"));
		assertEquals("200 1", http("PUT", MINHAQUADRA + "/usuario/alterarSenha/banco", "matricula=701&senha=segredo"));

		cookie = null;
		assertTrue(http("POST", "/login", "matricula=701&senha=errada").contains("\"erro\""));
		assertTrue(http("GET", "/acessos_cadastro", null).contains("\"pagina\":\"/login.jsp\""));

		String entrada = http("POST", "/login", "matricula=701&senha=segredo");
		assertTrue(entrada, entrada.contains("/index.jsp") && entrada.contains("\"descricao\":\"Gerente\""));
		String pagina = http("GET", "/acessos_cadastro", null);
		assertTrue(pagina, pagina.contains("/acessos_cadastro.jsp") && pagina.contains("\"nome\":\"Carla\""));

		assertEquals("200 1", http("DELETE", MINHAQUADRA + "/usuario/deletar/banco", "matricula=701"));
		assertEquals("200 0", http("DELETE", MINHAQUADRA + "/usuario/deletar/banco", "matricula=701"));
		assertEquals("200 N\u00c3\u0192O ENCONTRADO", http("POST", MINHAQUADRA + "/usuario/buscar/banco", "matricula=701"));
	}

	@Test
	public void acessoSemPermissaoNaoAbreTelaDeAdministracao() throws Exception {
		http("PUT", MINHAQUADRA + "/acesso/cadastrar/banco", "codAcesso=0&descricao=Portaria"
				+ "&eAdm=0&eQuadras=0&eReservas=1&eManutencoes=0&eItens=0&eRelatorios=0");
		http("PUT", MINHAQUADRA + "/usuario/cadastrar/banco", "matricula=702&nome=Davi&acesso=Portaria");
		cookie = null;
		http("POST", "/login", "matricula=702&senha=");
		http("PUT", MINHAQUADRA + "/usuario/alterarSenha/banco", "matricula=702&senha=abc");
		cookie = null;
		http("POST", "/login", "matricula=702&senha=abc");
		assertTrue(http("GET", "/acessos_cadastro", null).contains("/sem_acesso.jsp"));
		assertTrue(http("GET", "/itens_cadastro", null).contains("/sem_acesso.jsp"));
		assertTrue(http("GET", "/reservas_associados", null).contains("/reservas_associados.jsp"));
	}

	@Test
	public void quadraReservadaPorAssociadoFicaFechadaNoPeriodoEAparaceNoCalendario() throws Exception {
		assertEquals("200 1", http("PUT", MINHAQUADRA + "/quadra/cadastrar/tipo", "codTipo=0&descricao=Squash"));
		assertEquals("200 1", http("PUT", MINHAQUADRA + "/quadra/cadastrar/banco",
				"codQuadra=0&tipo=Squash&descricao=Squash A&eDisponivel=1&eCoberta=1"));
		String quadras = http("POST", MINHAQUADRA + "/quadra/buscar/esporte/data",
				"esporte=Squash&dataInicial=10/01/2031&dataFinal=10/01/2031&horaInicial=08:30&horaFinal=09:30");
		String cod = quadras.substring(4, quadras.indexOf(';'));
		assertTrue(quadras, quadras.endsWith(";Squash A;Dispon\u00c3\u00advel"));

		assertEquals("200 1", http("PUT", MINHAQUADRA + "/reservas/cadastrar/associado", "codReserva=0&tipoReserva=A"
				+ "&codTipoReserva=0&dataInicial=10/01/2031&dataFinal=10/01/2031&horaInicial=08:00&horaFinal=09:00"
				+ "&quadras=" + cod + "&tipo_quadra=Squash&nome=Ana&matricula=1001"));
		assertTrue(http("POST", MINHAQUADRA + "/quadra/buscar/esporte/data",
				"esporte=Squash&dataInicial=10/01/2031&dataFinal=10/01/2031&horaInicial=08:30&horaFinal=09:30")
				.endsWith(";Squash A;Fechada"));
		assertTrue(http("POST", MINHAQUADRA + "/quadra/buscar/esporte/data",
				"esporte=Squash&dataInicial=10/01/2031&dataFinal=10/01/2031&horaInicial=09:00&horaFinal=10:00")
				.endsWith(";Squash A;Dispon\u00c3\u00advel"));

		String calendario = http("GET", MINHAQUADRA + "/reservas/listar/calendario", null);
		assertTrue(calendario, calendario.contains("\"categoria\":\"Associado\"") && calendario.contains("\"ano1\":\"2031\""));
		assertEquals("200 {\"codAssociado\":0,\"categoria\":\"T\",\"matricula\":1001,\"numDependentes\":0,"
				+ "\"nome\":\"Ana\",\"sobrenome\":\"Souza\"}", http("PUT", MINHAQUADRA + "/reservas/buscar/associado", "matricula=T-1001"));
	}

	@Test
	public void torneioEmConflitoDeDataEHoraNaoEGravado() throws Exception {
		http("PUT", MINHAQUADRA + "/quadra/cadastrar/tipo", "codTipo=0&descricao=Volei");
		http("PUT", MINHAQUADRA + "/quadra/cadastrar/banco", "codQuadra=0&tipo=Volei&descricao=Volei A&eDisponivel=1&eCoberta=0");
		String q = http("POST", MINHAQUADRA + "/quadra/buscar/esporte/hora", "esporte=Volei&horaInicial=23:00&horaFinal=23:30");
		String cod = q.substring(4, q.indexOf(';'));
		String torneio = "codReserva=0&tipoReserva=T&codTipoReserva=0&sem_inicio=Segunda&sem_final=Sexta&quadras=" + cod
				+ "&horaInicial=23:00&horaFinal=23:50";
		assertEquals("200 1", http("PUT", MINHAQUADRA + "/reservas/cadastrar/torneio",
				torneio + "&descricao=Copa&dataInicial=01/03/2040&dataFinal=05/03/2040"));
		assertEquals("200 0", http("PUT", MINHAQUADRA + "/reservas/cadastrar/torneio",
				torneio + "&descricao=Copa 2&dataInicial=03/03/2040&dataFinal=04/03/2040"));
		String calendario = http("GET", MINHAQUADRA + "/reservas/listar/calendario", null);
		assertTrue(calendario, calendario.contains("\"descricao\":\"Copa\"") && !calendario.contains("Copa 2"));

		String codReserva = calendario.replaceAll(".*\"codReserva\":\"(\\d+)\"[^}]*\"descricao\":\"Copa\".*", "$1");
		assertEquals("200 1", http("DELETE", MINHAQUADRA + "/reservas/excluir/registro", "codReserva=" + codReserva));
		assertEquals("200 0", http("DELETE", MINHAQUADRA + "/reservas/excluir/registro", "codReserva=" + codReserva));
	}

	@Test
	public void manutencaoSomaQuantidadeVezesValorDosItens() throws Exception {
		http("PUT", MINHAQUADRA + "/quadra/cadastrar/tipo", "codTipo=0&descricao=Futsal");
		http("PUT", MINHAQUADRA + "/quadra/cadastrar/banco", "codQuadra=0&tipo=Futsal&descricao=Futsal A&eDisponivel=1&eCoberta=1");
		assertEquals("200 1", http("PUT", MINHAQUADRA + "/item/cadastrar/banco", "codItem=901&descricao=Rede&valor=120.5"));
		assertEquals("200 1", http("PUT", MINHAQUADRA + "/item/cadastrar/banco", "codItem=902&descricao=Tinta&valor=30"));
		String q = http("POST", MINHAQUADRA + "/quadra/buscar/esporte/hora", "esporte=Futsal&horaInicial=07:00&horaFinal=08:00");
		assertEquals("200 1", http("PUT", MINHAQUADRA + "/reservas/cadastrar/manutencao", "horaInicial=07:00"
				+ "&dataInicial=15/01/2032&horaFinal=08:00&dataFinal=15/01/2032&quadra=" + q.substring(4, q.indexOf(';'))
				+ "&arrayCodsItens=901;902&arrayQtdsItens=2;0"));

		http("PUT", MINHAQUADRA + "/acesso/cadastrar/banco", "codAcesso=0&descricao=Zelador"
				+ "&eAdm=0&eQuadras=0&eReservas=0&eManutencoes=1&eItens=1&eRelatorios=0");
		http("PUT", MINHAQUADRA + "/usuario/cadastrar/banco", "matricula=703&nome=Eva&acesso=Zelador");
		cookie = null;
		http("POST", "/login", "matricula=703&senha=");
		http("PUT", MINHAQUADRA + "/usuario/alterarSenha/banco", "matricula=703&senha=z");
		cookie = null;
		http("POST", "/login", "matricula=703&senha=z");
		String pagina = http("GET", "/manutencoes_cadastro", null);
		assertTrue(pagina, pagina.contains("\"valor_total\":241.0"));

		assertEquals("200 1", http("DELETE", MINHAQUADRA + "/item/excluir/banco", "codigo=902"));
		String itens = http("GET", "/itens_cadastro", null);
		assertTrue(itens, itens.contains("\"Rede\"") && !itens.contains("\"Tinta\""));
	}

	@Test
	public void camposVaziosOuErradosRecebemARespostaDoCodigo() throws Exception {
		assertEquals(400, status(http("PUT", MINHAQUADRA + "/item/cadastrar/banco", "codItem=0&descricao=Fita&valor=x")));
		assertEquals(500, status(http("PUT", MINHAQUADRA + "/reservas/cadastrar/associado", "codReserva=0&tipoReserva=A"
				+ "&dataInicial=&dataFinal=&horaInicial=08:00&horaFinal=09:00&quadras=1&nome=Ana&matricula=1001")));
		assertEquals("200 {\"codAssociado\":0,\"categoria\":\"T\",\"matricula\":9,\"numDependentes\":0}",
				http("PUT", MINHAQUADRA + "/reservas/buscar/associado", "matricula=T-9"));
		assertEquals("200 0", http("DELETE", MINHAQUADRA + "/acesso/excluir/banco", "codigo=7777"));
	}

	@Test
	public void edicaoQueFalhaMantemAReservaOriginal() throws Exception {
		http("PUT", MINHAQUADRA + "/quadra/cadastrar/tipo", "codTipo=0&descricao=Tenis");
		http("PUT", MINHAQUADRA + "/quadra/cadastrar/banco", "codQuadra=0&tipo=Tenis&descricao=Tenis A&eDisponivel=1&eCoberta=0");
		String q = http("POST", MINHAQUADRA + "/quadra/buscar/esporte/hora", "esporte=Tenis&horaInicial=19:00&horaFinal=19:10");
		String quadra = "&quadras=" + q.substring(4, q.indexOf(';'));
		String torneio = "&tipoReserva=T&codTipoReserva=0&sem_inicio=Segunda&sem_final=Sexta" + quadra;
		http("PUT", MINHAQUADRA + "/reservas/cadastrar/torneio", "codReserva=0" + torneio
				+ "&descricao=Taca&dataInicial=01/06/2045&dataFinal=05/06/2045&horaInicial=21:00&horaFinal=21:50");
		http("PUT", MINHAQUADRA + "/reservas/cadastrar/torneio", "codReserva=0" + torneio
				+ "&descricao=Liga&dataInicial=10/06/2045&dataFinal=12/06/2045&horaInicial=19:00&horaFinal=19:50");
		String escolinha = "&tipoReserva=E&codTipoReserva=0&dataInicial=01/03/2047&dataFinal=30/06/2047"
				+ "&horaInicial=14:00&horaFinal=15:00&dias_semana=Segunda" + quadra;
		http("PUT", MINHAQUADRA + "/reservas/cadastrar/escolinha", "codReserva=0" + escolinha + "&descricao=Natacao");
		String associado = "&tipoReserva=A&codTipoReserva=0&dataInicial=10/02/2046&dataFinal=10/02/2046"
				+ "&horaInicial=06:00&tipo_quadra=Tenis&nome=Ana&matricula=1001";
		http("PUT", MINHAQUADRA + "/reservas/cadastrar/associado", "codReserva=0" + associado + "&horaFinal=06:30" + quadra);
		String antes = http("GET", MINHAQUADRA + "/reservas/listar/calendario", null);

		// Liga onto Taca's dates conflicts, a description past 100 characters and no court each fail.
		assertEquals("200 0", http("PUT", MINHAQUADRA + "/reservas/cadastrar/torneio", "codReserva=" + codigo(antes, "Liga")
				+ torneio + "&descricao=Liga&dataInicial=02/06/2045&dataFinal=03/06/2045&horaInicial=19:00&horaFinal=19:50"));
		assertEquals("200 0", http("PUT", MINHAQUADRA + "/reservas/cadastrar/escolinha", "codReserva=" + codigo(antes, "Natacao")
				+ escolinha + "&descricao=" + "x".repeat(101)));
		String codAssociado = antes.replaceAll(".*\"codReserva\":\"(\\d+)\"[^}]*\"hora1\":\"6\".*", "$1");
		assertEquals("200 0", http("PUT", MINHAQUADRA + "/reservas/cadastrar/associado", "codReserva=" + codAssociado
				+ associado + "&horaFinal=07:00&quadras="));
		assertEquals(antes, http("GET", MINHAQUADRA + "/reservas/listar/calendario", null));
		assertTrue(http("POST", MINHAQUADRA + "/quadra/buscar/esporte/data", "esporte=Tenis&dataInicial=10/02/2046"
				+ "&dataFinal=10/02/2046&horaInicial=06:00&horaFinal=06:30").endsWith(";Tenis A;Fechada"));
	}

	@Test
	public void pedidosSimultaneosRecebemCadaUmASuaResposta() throws Exception {
		http("PUT", MINHAQUADRA + "/quadra/cadastrar/tipo", "codTipo=0&descricao=Golfe");
		http("PUT", MINHAQUADRA + "/quadra/cadastrar/banco", "codQuadra=0&tipo=Golfe&descricao=Golfe A&eDisponivel=1&eCoberta=0");
		String busca = "esporte=Golfe&horaInicial=05:00&horaFinal=05:30";
		String esperado = http("POST", MINHAQUADRA + "/quadra/buscar/esporte/hora", busca);
		ExecutorService pool = Executors.newFixedThreadPool(20);
		List<Future<String>> respostas = new ArrayList<>();
		for (int i = 0; i < 40; i++)
			respostas.add(pool.submit(() -> http("POST", MINHAQUADRA + "/quadra/buscar/esporte/hora", busca)));
		for (Future<String> resposta : respostas)
			assertEquals(esperado, resposta.get());
		pool.shutdown();
	}

	private static String codigo(String calendario, String descricao) {
		return calendario.replaceAll(".*\"codReserva\":\"(\\d+)\"[^}]*\"descricao\":\"" + descricao + "\".*", "$1");
	}

	private static int status(String resposta) {
		return Integer.parseInt(resposta.substring(0, 3));
	}
}
