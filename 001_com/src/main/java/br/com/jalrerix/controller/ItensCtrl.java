/*
 * JAX-RS resource under /minhaquadra/item that builds an Itens bean from form fields and delegates
 * insertion or deletion to it. It answers 1 when the bean's result is positive and 0 otherwise. A
 * GET endpoint logs the numeric path segment to standard error and returns it as text.
 */
package br.com.jalrerix.controller;

import br.com.jalrerix.bean.Itens;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;

@ApplicationPath("/minhaquadra")
@Path("item")
public class ItensCtrl extends Application{
	
	private static final long serialVersionUID = 1L;
	private static final int SUCCESS_RECORD = 1;
	private static final int FAILURE_RECORD = 0;
	
	@GET
	@Path("console/{objeto}")
	public String getItens(@PathParam(value = "objeto") int n){	
		System.err.println(n);
		return (String.valueOf(n));
	}
	
	@PUT
	@Path("cadastrar/banco")
	@Produces({ "application/json" })
	@Consumes("application/x-www-form-urlencoded")
	public int cadastro(					   
				@FormParam("codItem") int codItem,
				@FormParam("descricao") String descricao,
				@FormParam("valor") float valor,
				@Context HttpServletResponse servletResponse
			) throws IOException
	{
		
		// Description and value go through the constructor and the code is set afterwards. Under
		// JAX-RS defaults for primitives, an absent valor field arrives as 0.0.
		Itens item = new Itens(descricao, valor);
		item.setCodItem(codItem);
		
		int result = item.cadastrar();
		if (result > 0){
			return SUCCESS_RECORD;
		}
		return FAILURE_RECORD;
	}
	
	@DELETE
	@Path("excluir/banco")
	@Produces({ "application/json" })
	@Consumes("application/x-www-form-urlencoded")
	public int excluir(
			@FormParam("codigo") int codigo,
			@Context HttpServletResponse servletResponse
			) throws IOException
	{
		// The no-argument constructor is enough here because deletar is given only the code.
		Itens item = new Itens();
		item.setCodItem(codigo);
		int result = item.deletar();
		
		// A zero or negative deletion result gives FAILURE_RECORD.
		if (result > 0){
			return SUCCESS_RECORD;
		}
		
		return FAILURE_RECORD;
		
	}
	
	
}
