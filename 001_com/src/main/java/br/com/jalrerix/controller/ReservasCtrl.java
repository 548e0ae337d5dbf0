/*
 * Exposes the court-reservation REST endpoints under /minhaquadra/reservas. They turn form fields
 * into Reservas objects, hand them to ReservasDao or to the beans' own persistence calls, and
 * reduce each outcome to 1 or 0. The three cadastrar endpoints share one flow: parse dd/MM/yyyy
 * dates and HH:mm hours, build the type-specific part (Escolinha, Torneio or Associados), and turn
 * the comma-separated court codes into Quadras. They then either insert, or replace through
 * substituirReserva when codReserva is positive. The listing endpoint flattens reservations into
 * string maps for the calendar front end, and the maintenance endpoint prices the used items
 * before saving.
 */
package br.com.jalrerix.controller;

import br.com.jalrerix.bean.Associados;
import br.com.jalrerix.bean.Escolinha;
import br.com.jalrerix.bean.Itens;
import br.com.jalrerix.bean.Manutencoes;
import br.com.jalrerix.bean.Quadras;
import br.com.jalrerix.bean.Reservas;
import br.com.jalrerix.bean.Torneio;
import br.com.jalrerix.dao.ReservasDao;
import br.com.jalrerix.model.ConnectionFactory;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;

@ApplicationPath("/minhaquadra")
@Path("reservas")
public class ReservasCtrl extends Application {

	/**
	 * Every writing endpoint reduces its outcome to one of these two values, so callers see 1 for
	 * a positive row count or result and 0 otherwise.
	 */
	private static final int SUCCESS_RECORD = 1;
	private static final int FAILURE_RECORD = 0;
	
	/**
	 * ----------------------------------------- EXCLUIR REGISTRO
	 * ----------------------------------------------
	 */

	@DELETE
	@Path("excluir/registro")
	@Produces({ "application/json" })
	@Consumes({ "application/x-www-form-urlencoded" })
	public int excluirRegistro(@FormParam("codReserva") int codReserva,
			@Context HttpServletResponse servletResponse) throws IOException {

		ReservasDao reservasDao = new ReservasDao();
		
		int OPERACAO_FLAG;
		
		// The DAO's return is read as an affected-row count: any positive value, not only 1,
		// counts as success.
		OPERACAO_FLAG = reservasDao.excluirRegistroReserva(codReserva);

		if (OPERACAO_FLAG > 0) {
			return SUCCESS_RECORD;
		} else {
			return FAILURE_RECORD;
		}

	}

	/**
	 * Replaces reservation codReserva: deletes it and, when it was there, inserts its new form with cadastrar, in one
	 * transaction, so a failed insert keeps the old reservation. Returns the insert's result, or 0.
	 */
	private static int substituirReserva(ReservasDao reservasDao, int codReserva, IntSupplier cadastrar) {
		int OPERACAO_FLAG = 0;
		ConnectionFactory.iniciarTransacao();
		try {
			OPERACAO_FLAG = reservasDao.excluirRegistroReserva(codReserva);
			// The insert is skipped when no row was deleted, leaving the flag at 0, so a
			// codReserva that matches nothing is reported as failure and nothing new is stored.
			if (OPERACAO_FLAG > 0)
				OPERACAO_FLAG = cadastrar.getAsInt();
		} finally {
			// Runs even when the delete or insert throws; the flag passed is whatever
			// OPERACAO_FLAG held at that moment, which is 0 after an unmatched delete.
			ConnectionFactory.encerrarTransacao(OPERACAO_FLAG > 0);
		}
		return OPERACAO_FLAG;
	}

	/**
	 * ----------------------------------------- INSERIR RESERVAS DE ESCOLINHAS
	 * ----------------------------------------------
	 */

	@PUT
	@Path("cadastrar/escolinha")
	@Produces({ "application/json" })
	@Consumes({ "application/x-www-form-urlencoded" })
	public int cadastrarEscolinha(@FormParam("codReserva") int codReserva,
			@FormParam("tipoReserva") String tipoReserva, @FormParam("descricao") String descricao,
			@FormParam("codTipoReserva") int codTipoReserva, @FormParam("dataInicial") String dataInicialParam,
			@FormParam("dataFinal") String dataFinalParam, @FormParam("horaInicial") String horaInicialParam,
			@FormParam("horaFinal") String horaFinalParam, @FormParam("dias_semana") String dias_semana,
			@FormParam("quadras") String quadrasParam, @Context HttpServletResponse servletResponse)
			throws IOException, ParseException {

		/**
		 * 1. Tratamento de data 2. Tratamento de hora 3. Dias da semana 4. Chamada
		 * da classe para inserir reserva no banco
		 */

		// Recebendo a data

		SimpleDateFormat dataFormat = new SimpleDateFormat("dd/MM/yyyy");
		// parse throws ParseException for text that does not start with a dd/MM/yyyy date;
		// SimpleDateFormat is lenient by default, so an out-of-range day such as 31 in a 30-day
		// month rolls into the next month instead of failing.
		Date dataInicial = dataFormat.parse(dataInicialParam);
		Date dataFinal = dataFormat.parse(dataFinalParam);

		// Recebendo as horas
		SimpleDateFormat horaFormat = new SimpleDateFormat("HH:mm");
		// Only hour and minute are kept; the resulting Date sits on the formatter's base day, so
		// later code must read only its time fields.
		Date horaInicial = horaFormat.parse(horaInicialParam);
		Date horaFinal = horaFormat.parse(horaFinalParam);

		Escolinha escolinha = new Escolinha();
		escolinha.setDescricao(descricao);

		// Recebendo os dias da semana
		if (!dias_semana.equalsIgnoreCase("null")) {

			// The front end sends the literal text null when no day is chosen, which the check
			// above skips; otherwise names arrive comma-separated with no spaces, e.g.
			// Segunda,Quarta sets seg and qua.
			String[] semanaUsuario = dias_semana.split(",");
			for (String dia : semanaUsuario) {
				// Matching is exact and case-sensitive, accents included: a token such as segunda
				// or Terca sets nothing, and a repeated day is harmless.
				switch (dia) {
				case "Domingo":
					escolinha.setDom(true);
					break;
				case "Segunda":
					escolinha.setSeg(true);
					break;
				case "Terça":
					escolinha.setTer(true);
					break;
				case "Quarta":
					escolinha.setQua(true);
					break;
				case "Quinta":
					escolinha.setQui(true);
					break;
				case "Sexta":
					escolinha.setSex(true);
					break;
				case "Sábado":
					escolinha.setSab(true);
					break;
				}
			}
		}

		// Listar quadras
		List<Quadras> listaquadras = new ArrayList<Quadras>();
		// split drops trailing empty pieces and the loop below skips empty ones and the text null,
		// so 1,,null,4 yields courts 1 and 4.
		String[] listaSplit = quadrasParam.split(",");

		for (String cod : listaSplit) {
			if (!cod.equalsIgnoreCase("null")) {
				if (cod.length() > 0) {
					Quadras quadras = new Quadras();
					// parseInt throws NumberFormatException for anything that is not a plain
					// integer, including a code with surrounding spaces.
					quadras.setCodQuadra(Integer.parseInt(cod));
					listaquadras.add(quadras);
				}
			}
		}

		// Instanciar classe Reservas
		Reservas novareserva = new Reservas(codReserva, tipoReserva, codTipoReserva, dataInicial,
				dataFinal, horaInicial, horaFinal, listaquadras, null, escolinha, null, null);

		// Inserir reserva no banco
			 	ReservasDao reservasDao = new ReservasDao();
		// Excluir Reserva caso exista:
			 	int OPERACAO_FLAG = 0;
			 	
			   // A positive codReserva means an edit: the old reservation is removed and the new
			   // one inserted together. Zero, which is what an absent int form field binds to, or
			   // a negative value inserts a new reservation.
			   if(codReserva > 0){
			    OPERACAO_FLAG = substituirReserva(reservasDao, codReserva, () -> reservasDao.cadastrarReservasEscolinhas(novareserva));
			   }else{
			    OPERACAO_FLAG = reservasDao.cadastrarReservasEscolinhas(novareserva);
			   }
			 
			   if (OPERACAO_FLAG > 0) {
			    return SUCCESS_RECORD;
			   } else {
			    return FAILURE_RECORD;
			   }
			 
			  }
	/**
	 * ----------------------------------------- INSERIR RESERVAS DE TORNEIOS
	 * ----------------------------------------------
	 */

	@PUT
	@Path("cadastrar/torneio")
	@Produces({ "application/json" })
	@Consumes({ "application/x-www-form-urlencoded" })
	public int cadastrarTorneio(@FormParam("codReserva") int codReserva,
			@FormParam("tipoReserva") String tipoReserva, @FormParam("descricao") String descricao,
			@FormParam("codTipoReserva") int codTipoReserva, @FormParam("dataInicial") String dataInicialParam,
			@FormParam("dataFinal") String dataFinalParam, @FormParam("horaInicial") String horaInicialParam,
			@FormParam("horaFinal") String horaFinalParam, @FormParam("sem_inicio") String sem_inicio,
			@FormParam("sem_final") String sem_final, @FormParam("quadras") String quadrasParam,
			@Context HttpServletResponse servletResponse) throws IOException, ParseException {
		/**
		 * 1. Tratamento de data 2. Tratamento de hora 3. Dias da semana 4. Chamada
		 * da classe para inserir reserva no banco
		 */

		// Recebendo a data

		SimpleDateFormat dataFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date dataInicial = dataFormat.parse(dataInicialParam);
		Date dataFinal = dataFormat.parse(dataFinalParam);

		// Recebendo as horas
		SimpleDateFormat horaFormat = new SimpleDateFormat("HH:mm");
		Date horaInicial = horaFormat.parse(horaInicialParam);
		Date horaFinal = horaFormat.parse(horaFinalParam);

		// Recebendo os dias da semana
		String[] semana = { "Domingo", "Segunda", "Terça", "Quarta", "Quinta", "Sexta", "Sábado" };
		Torneio torneio = new Torneio();
		torneio.setDescricao(descricao); // Setando Descrição

		// indice follows the array order, so Domingo is 0 and Sábado is 6; matching ignores case,
		// so quarta gives 3, and a name matching nothing leaves the corresponding setter uncalled.
		int indice = 0;
		for (String token : semana) {
			if (token.equalsIgnoreCase(sem_inicio))
				torneio.setDiaSemanaInicio(indice);
			// Both checks run on each name, so the same day can be both start and end.
			if (token.equalsIgnoreCase(sem_final))
				torneio.setDiaSemanaFinal(indice);
			indice++;
		}

		// Listar quadras
		List<Quadras> listaquadras = new ArrayList<Quadras>();
		// Same court parsing as in cadastrarEscolinha: empty and null tokens are skipped, anything
		// else must be an integer.
		String[] listaSplit = quadrasParam.split(",");
		
		for (String cod : listaSplit) {
			if (!cod.equalsIgnoreCase("null")) {
				if (cod.length() > 0) {
					Quadras quadras = new Quadras();
					quadras.setCodQuadra(Integer.parseInt(cod));
					listaquadras.add(quadras);
				}
			}
		}

		// Instanciar classe Reservas
		Reservas novareserva = new Reservas(codReserva, tipoReserva, codTipoReserva, dataInicial,
				dataFinal, horaInicial, horaFinal, listaquadras, torneio, null, null, null);

		// Inserir reserva no banco
		ReservasDao reservasDao = new ReservasDao();

		// Excluir Reserva caso exista:
		int OPERACAO_FLAG = 0;

		// Same insert-or-replace choice as for escolinhas, with the tournament insert supplying
		// the new form.
		if(codReserva > 0){
			OPERACAO_FLAG = substituirReserva(reservasDao, codReserva, () -> reservasDao.cadastrarReservasTorneios(novareserva));
		}else{
			OPERACAO_FLAG = reservasDao.cadastrarReservasTorneios(novareserva);
		}

		if (OPERACAO_FLAG > 0) {
			return SUCCESS_RECORD;
		} else {
			return FAILURE_RECORD;
		}

	}

	/**
	 * ----------------------------------------- INSERIR RESERVAS DE ASSOCIADO
	 * ----------------------------------------------
	 */

	@PUT
	@Path("cadastrar/associado")
	@Produces({ "application/json" })
	@Consumes({ "application/x-www-form-urlencoded" })
	public int cadastrarAssociado(@FormParam("codReserva") int codReservaParam,
			@FormParam("tipoReserva") String tipoReservaParam, @FormParam("codTipoReserva") int codTipoReservaParam,
			@FormParam("dataInicial") String dataInicialParam, @FormParam("dataFinal") String dataFinalParam,
			@FormParam("horaInicial") String horaInicialParam, @FormParam("horaFinal") String horaFinalParam,
			@FormParam("quadras") String quadrasParam, @FormParam("tipo_quadra") String tipo_quadraParam,
			@FormParam("nome") String nomeParam, @FormParam("matricula") int matriculaInteiroParam,
			@Context HttpServletResponse servletResponse) throws IOException, ParseException {

		/**
		 * 1. Tratamento de data 2. Tratamento de hora 3. Tratamento de Quadra 4.
		 * Tratamento tipo de quadra 5. Tratamento do associado 6. Chamada da classe
		 * para inserir reserva no banco
		 */

		// Recebendo as datas
		SimpleDateFormat dataFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date dataInicial = dataFormat.parse(dataInicialParam);
		Date dataFinal = dataFormat.parse(dataFinalParam);

		// Recebendo as horas
		SimpleDateFormat horaFormat = new SimpleDateFormat("HH:mm");
		Date horaInicial = horaFormat.parse(horaInicialParam);
		Date horaFinal = horaFormat.parse(horaFinalParam);

		List<Quadras> listaquadras = new ArrayList<Quadras>();
		String[] listaSplit = quadrasParam.split(",");

		for (String cod : listaSplit) {
			if (!cod.equalsIgnoreCase("null")) {
				if (cod.length() > 0) {
					Quadras quadras = new Quadras();
					quadras.setCodQuadra(Integer.parseInt(cod));
					listaquadras.add(quadras);
				}
			}
		}

		// Recebendo o tipo de quadras
		String tipoQuadras = tipo_quadraParam;

		// Instanciando o objeto associados
		Associados associados = new Associados();
		// Only matricula and nome travel with the reservation; the matricula arrives already as an
		// int, unlike buscar/associado, which splits a category-prefixed text.
		associados.setMatricula(matriculaInteiroParam);
		associados.setNome(nomeParam);

		// Instanciar classe Reservas
		Reservas novareserva = new Reservas(codReservaParam, tipoReservaParam, codTipoReservaParam,
				dataInicial, dataFinal, horaInicial, horaFinal, listaquadras, null, null, associados,
				null);

				// Inserir reserva no banco
				ReservasDao reservasDao = new ReservasDao();
		// Excluir Reserva caso exista:

				int OPERACAO_FLAG = 0;


				// Positive code replaces the existing reservation through substituirReserva;
				// otherwise a new associate reservation is inserted.
				if(codReservaParam > 0){
					OPERACAO_FLAG = substituirReserva(reservasDao, codReservaParam, () -> reservasDao.cadastrarReservasAssociados(novareserva));
				}else{
					OPERACAO_FLAG = reservasDao.cadastrarReservasAssociados(novareserva);
				}

				if (OPERACAO_FLAG > 0) {
					return SUCCESS_RECORD;
				} else {
					return FAILURE_RECORD;
				}

			}

	/**
	 * ----------------------------------------- BUSCAR ASSOCIADO
	 * ----------------------------------------------
	 */

	@PUT
	@Path("buscar/associado")
	@Produces({ "application/json" })
	public Associados BuscarAssociado(@FormParam("matricula") String catMatricula,
			@Context HttpServletResponse servletResponse) throws IOException, ParseException {


		// Input is expected as a category letter, a hyphen and a number: S-0451 gives categoria S
		// and matricula 451.
		String categoria = catMatricula.substring(0, 1);
		// Without a hyphen indexOf gives -1 and the whole text is parsed, so 1234 yields matricula
		// 1234 with categoria 1; an empty text makes the substring above throw.
		int matricula = Integer.parseInt(catMatricula.substring(catMatricula.indexOf("-")+1, catMatricula.length()));

		Associados associado = new Associados();

		associado.setCategoria(categoria);
		associado.setMatricula(matricula);
		// Only categoria and matricula are set on the probe; the DAO's answer is returned as the
		// JSON body without further checks.
		return new ReservasDao().BuscaAssociado(associado);
	}

	/**
	 * ----------------------------------------- LISTAR RESERVAS
	 * ----------------------------------------------
	 */

	@GET
	@Path("listar/calendario")
	@Produces({ "application/json" })
	public ArrayList<Object> listarReservas() {

		ReservasDao reservasDao = new ReservasDao();

		ArrayList<Reservas> calendario = new ArrayList<Reservas>();
			calendario = reservasDao.listarCalendarioReservas();
		

		/**
		 * Reservas = Categoria - descrição - datainicial - datafinal -
		 * codigodareserva - horainicial - horafinal
		 */

		// Array que será usado no Front End
		ArrayList<Object> reservas = new ArrayList<Object>();

		// Hashmap que será utilizado na lista acima.
		Map<String, String> lista = new HashMap<>();

		// Atribuindo as datas para um vetor em ordem DIA-MES-ANO-HORA-MIN

		Calendar calendar = new GregorianCalendar();

		// One Calendar is reused for all four values; each setTime overwrites it, so every field
		// must be read right after its own setTime.
		for (Reservas rs : calendario) {

			// A fresh map per reservation is needed because the list keeps references; reusing one
			// map would make every entry show the last reservation.
			lista = new HashMap<String, String>();

			// Atribuindo categoria
			lista.put("categoria", rs.getTipoReserva());
			// Values are stored as strings, codReserva included, so every field in the JSON is
			// text.
			lista.put("descricao", rs.getDescricao());
			lista.put("codReserva", String.valueOf(rs.getCodReserva()));

			// Colocando o calendar instanciado com data inicial
			calendar.setTime(rs.getDataInicial());
			lista.put("dia1", String.valueOf(calendar.get(Calendar.DATE)));
			// Calendar.MONTH is zero-based, so the front end receives 0 for January and 11 for
			// December.
			lista.put("mes1", String.valueOf(calendar.get(Calendar.MONTH)));
			lista.put("ano1", String.valueOf(calendar.get(Calendar.YEAR)));

			// Colocando o calendar instanciado com hora inicial
			calendar.setTime(rs.getHoraInicial());
			// HOUR_OF_DAY runs 0 to 23 with no padding, so 14:05 yields hora1 14 and min1 5.
			lista.put("hora1", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
			lista.put("min1", String.valueOf(calendar.get(Calendar.MINUTE)));

			// Colocando o calendar instanciado com data final
			calendar.setTime(rs.getDataFinal());
			lista.put("dia2", String.valueOf(calendar.get(Calendar.DATE)));
			lista.put("mes2", String.valueOf(calendar.get(Calendar.MONTH)));
			lista.put("ano2", String.valueOf(calendar.get(Calendar.YEAR)));

			// Colocando o calendar instanciado com hora final
			calendar.setTime(rs.getHoraFinal());
			lista.put("hora2", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
			lista.put("min2", String.valueOf(calendar.get(Calendar.MINUTE)));

			reservas.add(lista);
		}

		return reservas;
	}
	
	/**
	 * ----------------------------------------- CADASTRAR MANUTENÇÕES
	 * ----------------------------------------------
	 */
	
	@PUT
	@Path("cadastrar/manutencao")
	@Produces({ "application/json" })
	@Consumes({ "application/x-www-form-urlencoded" })
	public int cadastroManutencoes(@FormParam("horaInicial") String horaInicialParam, @FormParam("dataInicial") String dataInicialParam,
			@FormParam("horaFinal") String horaFinalParam, @FormParam("dataFinal") String dataFinalParam, 
			@FormParam("quadra") String codQuadra, @FormParam("arrayCodsItens") String arrayCodsItens, 
			@FormParam("arrayQtdsItens") String arrayQtdsItens, @Context HttpServletResponse servletResponse) throws IOException, ParseException{
		
		Reservas reserva = new Reservas();
		Manutencoes manutencao = new Manutencoes();
		Quadras quadra = new Quadras();
		
		ArrayList<Itens> listItens = new ArrayList<Itens>();
		
		ArrayList<Integer> listQtds = new ArrayList<Integer>();

		ArrayList<Quadras> listQuadras = new ArrayList<Quadras>();
		
		float valorTotal = 0;
		
		// Codes and quantities are semicolon-separated and paired by position, so the quantities
		// text needs at least as many entries as the codes text or get(i) throws.
		List<String> listCodsItens = new ArrayList<String>(Arrays.asList(arrayCodsItens.split(";")));
	    List<String> listQtdsItens = new ArrayList<String>(Arrays.asList(arrayQtdsItens.split(";")));
		
	    for(int i=0; i<listCodsItens.size();i++){
			int qtd = Integer.parseInt(listQtdsItens.get(i));
			// Items with quantity 0 are dropped from both lists together, keeping listItens and
			// listQtds aligned index by index.
			if(qtd != 0){
				listQtds.add(qtd);
				Itens item = new Itens();
				item.setCodItem(Integer.parseInt(listCodsItens.get(i)));
				// buscar must run before getValor, since only the code is set here. Codes 5;7;9
				// with quantities 2;0;1 and prices 10 and 4.5 for items 5 and 9 give a total of
				// 2*10 + 1*4.5 = 24.5.
				item.buscar();
				listItens.add(item);
				valorTotal+=qtd*item.getValor();
			}
	    }
	    
	    manutencao.setItensManutencao(listItens);
	    manutencao.setQtds(listQtds);
	    manutencao.setValor_total(valorTotal);
	    
	  //Criando formatador para a data
	    SimpleDateFormat dataFormat = new SimpleDateFormat("dd/MM/yyyy");
	    SimpleDateFormat horaFormat = new SimpleDateFormat("HH:mm");
	    
	    // A maintenance covers exactly one court, parsed from the single quadra field; a
	    // non-numeric value throws NumberFormatException.
	    quadra.setCodQuadra(Integer.parseInt(codQuadra));
	    listQuadras.add(quadra);
	    
	    // The reservation type is fixed here rather than taken from the form.
	    reserva.setTipoReserva("M");
	    reserva.setCodTipoReserva(manutencao.getCodIManutencao());
	    reserva.setDataInicial(dataFormat.parse(dataInicialParam));
	    reserva.setDataFinal(dataFormat.parse(dataFinalParam));
	    reserva.setHoraInicial(horaFormat.parse(horaInicialParam));
	    reserva.setHoraFinal(horaFormat.parse(horaFinalParam));
	    reserva.setQuadras(listQuadras);
	    reserva.setManutencoes(manutencao);
	    
	    // Unlike the other endpoints, persistence goes through the bean's own cadastrar instead of
	    // ReservasDao, and there is no replace path for an existing reservation.
	    int result = reserva.cadastrar();
		
		if(result > 0){
			return SUCCESS_RECORD;
		}else{
			return FAILURE_RECORD;
		}
	    
	}
	
}
