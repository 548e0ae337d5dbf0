/*
 * JAX-RS resource under /minhaquadra/quadra for registering and deleting courts and court types,
 * and for listing courts by sport over an hour or date range. Writes go through the Quadras and
 * TipoQuadra beans, and each result is reduced to 1 (positive) or 0. The two searches parse the
 * form strings into Date values and query QuadrasDao. They then flatten the returned list into one
 * semicolon-separated text line of code, description and status triples.
 */
package br.com.jalrerix.controller;

import br.com.jalrerix.bean.Quadras;
import br.com.jalrerix.bean.TipoQuadra;
import br.com.jalrerix.dao.QuadrasDao;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;

@ApplicationPath("/minhaquadra")
@Path("quadra")
public class QuadrasCtrl extends Application{
		
	private static final int SUCCESS_RECORD = 1;
	private static final int FAILURE_RECORD = 0;
	
	@GET
	@Path("console/{objeto}")
	public String getQuadras(@PathParam(value = "objeto") int n){	
		System.err.println(n);
		return (String.valueOf(n));
	}
	
	@PUT
	@Path("cadastrar/banco")
	@Produces({ "application/json" })
	@Consumes("application/x-www-form-urlencoded")
	public int cadastroQuadras(					   
				@FormParam("codQuadra") int codQuadra,
				@FormParam("tipo") String tipoString,
				@FormParam("descricao") String descricao,
				@FormParam("eDisponivel") int eDisponivel,
				@FormParam("eCoberta") int eCoberta,
				@Context HttpServletResponse servletResponse
			) throws IOException
	{
		// The type is identified by its description, not its code. buscar is called only after
		// setDescricao, and the constructor below reads getCodTipo only after buscar has run.
		TipoQuadra tipo = new TipoQuadra();
		
		tipo.setDescricao(tipoString);
		tipo.buscar();
		
		// The court's type code comes from the lookup above rather than from the form.
		Quadras quadra = new Quadras(codQuadra, tipo.getCodTipo(), descricao, eDisponivel, eCoberta, null);
		
		int result = quadra.cadastrar();
		
		
		
		if (result > 0){
			return SUCCESS_RECORD;
		}
		
		return FAILURE_RECORD;
	
	}		
	
	@PUT
	@Path("cadastrar/tipo")
	@Produces({ "application/json" })
	@Consumes("application/x-www-form-urlencoded")
	public int cadastrosTiposQuadras(
			@FormParam("codTipo") int codTipo,
			@FormParam("descricao") String descricao,
			@Context HttpServletResponse servletResponse
			) throws IOException
	{
		TipoQuadra tipo = new TipoQuadra();
		tipo.setCodTipo(codTipo);
		tipo.setDescricao(descricao);
		
		// A positive result from cadastrar gives 1; zero or negative gives 0.
		int result = tipo.cadastrar();
		
		if (result > 0){
			return SUCCESS_RECORD;
		}
		
		return FAILURE_RECORD;
	}
	
	@DELETE
	@Path("excluir/banco")
	@Produces({ "application/json" })
	@Consumes("application/x-www-form-urlencoded")
	public int excluirQuadras(
			@FormParam("codQuadra") int codQuadra,
			@Context HttpServletResponse servletResponse
			) throws IOException
	{
		
		// Only codQuadra is set before deletar; a positive result gives 1, anything else 0.
		Quadras quadra = new Quadras();
		
		quadra.setCodQuadra(codQuadra);
		
		int result = quadra.deletar();
		
		if (result > 0){
			return SUCCESS_RECORD;
		}
		
		return FAILURE_RECORD;
		
	}
	
	@POST
	@Path("buscar/esporte/hora")
	@Produces({ "text/plain" })
	@Consumes("application/x-www-form-urlencoded")
	public String getListarQuadrasHora(
			@FormParam("esporte") String esporte,
			@FormParam("horaInicial") String horaInicialParam,
			@FormParam("horaFinal") String horaFinalParam,
			@Context HttpServletResponse servletResponse
			) throws IOException, ParseException 
	{
		// With pattern HH:mm, "08:30" parses to 08:30 on 1 January 1970 in the default time zone.
		// Malformed input throws ParseException out of the method.
		SimpleDateFormat horaFormat = new SimpleDateFormat("HH:mm");
		
		Date horaInicial = horaFormat.parse(horaInicialParam);
		Date horaFinal = horaFormat.parse(horaFinalParam);
		
		QuadrasDao dao = new QuadrasDao();
		
		ArrayList<Quadras> lista = dao.pesquisarPorQuadrasDisponiveisViaHORA(esporte, horaInicial, horaFinal);
		
		String tokens = "";
		
		// Each entry is prepended, so the text lists courts in reverse list order. An eDisponivel
		// of 0 gets the escaped label and any other value gets "Fechada". For example, list
		// [(1,"A",0),(2,"B",5)] yields "2;B;Fechada;1;A;<label>;" before trimming.
		for (Quadras quadras : lista) {
			if (quadras.geteDisponivel() == 0) {
				tokens = 	String.valueOf(quadras.getCodQuadra()) + ";" +
							quadras.getDescricao() + ";" +
							"Dispon\u00c3\u00advel" + ";" +
							tokens;
			} else {
				tokens = 	String.valueOf(quadras.getCodQuadra()) + ";" +
							quadras.getDescricao() + ";" +
							"Fechada" + ";" +
							tokens;
			}
		}
		
		// Every entry ends in ";", so this strips only the final separator. An empty list leaves
		// tokens as "" and skips the substring.
		if (tokens.length() > 1)
				tokens = tokens.substring(0, tokens.length()-1);
		
		return tokens;
	}
	
	@POST
	@Path("buscar/esporte/data")
	@Produces({ "text/plain" })
	@Consumes("application/x-www-form-urlencoded")
	public String getListarQuadrasData(
			@FormParam("esporte") String esporte,
			@FormParam("dataInicial") String dataInicialParam,
			@FormParam("dataFinal") String dataFinalParam,
			@FormParam("horaInicial") String horaInicialParam,
			@FormParam("horaFinal") String horaFinalParam,
			@Context HttpServletResponse servletResponse
			) throws IOException, ParseException 
	{
		// Dates use pattern dd/MM/yyyy and hours use HH:mm. Either parse may throw ParseException
		// for input that does not match.
		SimpleDateFormat dataFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date dataInicial = dataFormat.parse(dataInicialParam);
		Date dataFinal = dataFormat.parse(dataFinalParam);
		
		SimpleDateFormat horaFormat = new SimpleDateFormat("HH:mm");
		Date horaInicial = horaFormat.parse(horaInicialParam);
		Date horaFinal = horaFormat.parse(horaFinalParam);
		
		QuadrasDao dao = new QuadrasDao();
		// The two dates and the two hours are passed separately, so the DAO receives the day range
		// and the time window as distinct values.
		ArrayList<Quadras> lista = dao.pesquisarPorQuadrasDisponiveisViaData(esporte,
																				dataInicial,
																				dataFinal,
																				horaInicial,
																				horaFinal);

		String tokens = "";
		
		// The list is flattened the same way as in the hour search: entries are prepended, with
		// the escaped label for 0 and "Fechada" otherwise.
		for (Quadras quadras : lista) {
			if (quadras.geteDisponivel() == 0) {
				tokens = 	String.valueOf(quadras.getCodQuadra()) + ";" +
							quadras.getDescricao() + ";" +
							"Dispon\u00c3\u00advel" + ";" +
							tokens;
			} else {
				tokens = 	String.valueOf(quadras.getCodQuadra()) + ";" +
							quadras.getDescricao() + ";" +
							"Fechada" + ";" +
							tokens;
			}
		}
		
		// The trailing ";" of the first entry built is removed; an empty result is returned as "".
		if (tokens.length() > 1)
				tokens = tokens.substring(0, tokens.length()-1);
		
		return tokens;
		
	}
	
}
