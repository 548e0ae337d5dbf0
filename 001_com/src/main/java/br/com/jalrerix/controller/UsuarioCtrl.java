package br.com.jalrerix.controller;

import br.com.jalrerix.bean.Acessos;
import br.com.jalrerix.bean.Usuario;
import br.com.jalrerix.dao.UsuarioDao;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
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
import javax.ws.rs.core.MediaType;
import javax.xml.ws.WebServiceContext;

@ApplicationPath("/minhaquadra")
@Path("usuario")
public class UsuarioCtrl extends Application {

	private static final int SUCCESS_RECORD = 1;
	private static final int FAILURE_RECORD = 0;
	@Resource private WebServiceContext ctx;

	@GET
	@Path("console/{objeto}")
	public String getQuadras(@PathParam("objeto") int n) {
		// Debugando Teste
		System.err.println(n);
		return String.valueOf(n);
	}

	/**
	 * ----------------------------------------------- INICIO DO ALTERAR SENHA
	 * ----------------------------- ---------------------------------------------- Metodo para
	 * alterar senha no banco de dados. Alteração a partir da matricula do banco, pelo usuario logado
	 * com essa matricula.
	 */
	@PUT
	@Path("alterarSenha/banco")
	@Produces({ "application/json" })
	@Consumes(value = { MediaType.APPLICATION_FORM_URLENCODED })
	public int alterarSenha(@FormParam("matricula") int matricula, @FormParam("senha") String senha,
			@Context HttpServletRequest request, @Context HttpServletResponse servletResponse) throws IOException {

		// Only the user logged in under this matricula changes its password.
		HttpSession session = request.getSession(false);
		Usuario logado = session == null ? null : (Usuario) session.getAttribute("usuario");
		if (logado == null || logado.getMatricula() != matricula) {
			return FAILURE_RECORD;
		}

		Usuario usuario = new Usuario();
		usuario.setMatricula(matricula);
		usuario.buscar();
		usuario.setSenha(senha);
		int result = usuario.cadastrar();

		if (result > 0) {
			return SUCCESS_RECORD;
		} else {
			return FAILURE_RECORD;
		}

	}

	/**
	 * ----------------------------------------------- INICIO DO BUSCAR FUNCIONARIO
	 * ----------------------------- ---------------------------------------------- Metodo para
	 * buscar funcionario no banco de dados a partir da matricula.
	 */
	
	@POST
	@Path("buscar/banco")
	@Produces({ "text/plain" })
	@Consumes(value = { MediaType.APPLICATION_FORM_URLENCODED })
	public String buscarFuncionario(@FormParam("matricula") int matricula,
			@Context HttpServletResponse servletResponse) throws IOException {

		return new UsuarioDao().BuscarFuncionario(matricula);
	}

	/**
	 * ----------------------------------------------- INICIO DO CADASTRAR USUARIO
	 * ----------------------------- ---------------------------------------------- Metodo para
	 * fazer a cadastro de um usuário no banco de dados. Recebe todos os dados pelo frontEnd
	 * 
	 */
	@PUT
	@Path("cadastrar/banco")
	@Produces({ "application/json" })
	@Consumes(value = { MediaType.APPLICATION_FORM_URLENCODED })
	public int cadastrar(@FormParam("matricula") int matricula, @FormParam("nome") String nome,
			@FormParam("acesso") String descAcesso, @Context HttpServletResponse servletResponse)
					throws IOException {

		Acessos acesso = new Acessos();
		acesso.setDescricao(descAcesso);
		acesso.buscar();

		Usuario usuario = new Usuario();
		usuario.setMatricula(matricula);
		usuario.setNome(nome);
		usuario.setAcesso(acesso);
		usuario.setSenha("");
		int result = usuario.cadastrar();

		if (result > 0) {
			return SUCCESS_RECORD;
		} else {
			return FAILURE_RECORD;
		}

	}

	/**
	 * ----------------------------------------------- INICIO DO DELETAR USUARIO
	 * ------------------------------ ---------------------------------------------- Metodo para
	 * deletar usuário no banco, recebe a matricula
	 */

	@DELETE
	@Path("deletar/banco")
	@Produces({ "application/json" })
	@Consumes(value = { MediaType.APPLICATION_FORM_URLENCODED })
	public int deletar(@FormParam("matricula") int matricula, @Context HttpServletResponse servletResponse)
			throws IOException {

		Usuario usuario = new Usuario();
		usuario.setMatricula(matricula);
		int result = usuario.deletar();

		if (result > 0) {
			return SUCCESS_RECORD;
		} else {
			return FAILURE_RECORD;
		}

	}
}
