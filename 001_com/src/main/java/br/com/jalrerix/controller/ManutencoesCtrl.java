/*
 * JAX-RS resource under /minhaquadra/manutencoes whose only endpoint writes the numeric path
 * segment to standard error and echoes it back as text.
 */
package br.com.jalrerix.controller;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Application;

@ApplicationPath("/minhaquadra")
@Path("manutencoes")
public class ManutencoesCtrl extends Application {

	private static final int SUCCESS_RECORD = 1;
	private static final int FAILURE_RECORD = 0;
	
	@GET
	@Path("console/{objeto}")
	public String getManutencoes(@PathParam(value = "objeto") int n){	
		System.err.println(n);
		return (String.valueOf(n));
	}
	
	
}
