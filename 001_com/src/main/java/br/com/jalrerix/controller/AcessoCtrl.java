/*
 * JAX-RS resource under /minhaquadra/acesso that copies form fields into an Acessos bean and lets
 * the bean insert or delete itself. The bean's integer result is collapsed into 1 or 0 for the
 * JSON response. A GET endpoint writes its numeric path segment to standard error and echoes it
 * back as text. Each request builds a fresh bean, so no state carries over between calls.
 */
package br.com.jalrerix.controller;

import br.com.jalrerix.bean.Acessos;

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
@Path("acesso")
public class AcessoCtrl extends Application{
		
	private static final int SUCCESS_RECORD = 1;
	private static final int FAILURE_RECORD = 0;
	
	/**
	 * A path segment that is not an int fails parameter conversion in the JAX-RS runtime, so this
	 * method never runs for it.
	 */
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
	public int cadastroAcesso(					   
				@FormParam("codAcesso") int codAcesso,
				@FormParam("descricao") String descricao,
				@FormParam("eAdm") int eAdm,
				@FormParam("eQuadras") int eQuadras,
				@FormParam("eReservas") int eReservas,
				@FormParam("eManutencoes") int eManutencoes,
				@FormParam("eItens") int eItens,
				@FormParam("eRelatorios") int eRelatorios,
				@Context HttpServletResponse servletResponse
			) throws IOException
	{
		Acessos acesso = new Acessos();
		acesso.setCodAcesso(codAcesso);
		acesso.setDescricao(descricao);
		acesso.setAdm(eAdm);
		acesso.setQuadras(eQuadras);
		acesso.setReservas(eReservas);
		acesso.setManutencoes(eManutencoes);
		acesso.setItens(eItens);
		acesso.setRelatorios(eRelatorios);
		
		// Only a positive result from cadastrar counts as success: 1 or 3 gives SUCCESS_RECORD,
		// while 0 or -1 gives FAILURE_RECORD.
		int result = acesso.cadastrar();
		if (result > 0){
			return SUCCESS_RECORD;
		}
		return FAILURE_RECORD;
	}
	
	@DELETE
	@Path("excluir/banco")
	@Produces({ "application/json" })
	@Consumes("application/x-www-form-urlencoded")
	public int excluirAcesso(
			@FormParam("codigo") int codigo,
			@Context HttpServletResponse servletResponse
			) throws IOException
	{
		
		Acessos acesso = new Acessos();
		
		// Only the code is set before deletar runs, so the other fields keep their defaults.
		acesso.setCodAcesso(codigo);
		
		int result = acesso.deletar();
		
		if (result > 0){
			return SUCCESS_RECORD;
		}
		
		return FAILURE_RECORD;
		
	}
}
