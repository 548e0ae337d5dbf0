/*
 * Serves /acessos_cadastro for GET and POST. It tags the request with the ADM screen code and asks
 * ValidaSvt whether the session user may see the page. FAIL forwards to /sem_acesso.jsp and
 * USER_NULL forwards to /sair. Any other result loads the Acessos list and the user list into
 * request attributes, then forwards to /acessos_cadastro.jsp.
 */
package br.com.jalrerix.servlet;

import br.com.jalrerix.bean.Acessos;
import br.com.jalrerix.bean.Usuario;
import br.com.jalrerix.dao.AcessosDao;
import br.com.jalrerix.dao.UsuarioDao;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = { "/acessos_cadastro" })
public class AcessosSvt extends HttpServlet {
	private static final long serialVersionUID = 1L;
	public AcessosSvt() {
		super();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setAttribute("pageTitleCustomized", "Acessos - Painel");
		request.setAttribute("urlMenuLeftSelected", "acessos_cadastro");
		ValidaSvt validador = new ValidaSvt();
		// This has to be set before validaAcesso runs, because that method reads tela back from
		// the request. With ADM, only a user whose getAdm() equals 1 gets through; every other
		// user gets FAIL.
		request.setAttribute("tela",validador.ADM);
		int libera = validador.validaAcesso(request, response);
		if (libera == validador.FAIL) { // Acesso nao liberado (0)
			getServletContext().getRequestDispatcher("/sem_acesso.jsp").forward(request, response);
		} else if (libera == validador.USER_NULL) { // Usuario nulo (2)
			getServletContext().getRequestDispatcher("/sair").forward(request, response);
		} else { // OK (1)
			this.verListagem(request, response);
			verListagemUsuarios(request, response);
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/acessos_cadastro.jsp");
			dispatcher.forward(request, response);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doGet(request, response);
	}

	public void verListagem(HttpServletRequest request, HttpServletResponse response) {
		AcessosDao dao = new AcessosDao();
		// An empty Acessos object is passed as the argument to listarAcessos, and the returned
		// list becomes the acessos attribute.
		ArrayList<Acessos> lista = dao.listarAcessos(new Acessos());
		request.setAttribute("acessos", lista);
	}
	
	public void verListagemUsuarios(HttpServletRequest request, HttpServletResponse response) {
		UsuarioDao dao = new UsuarioDao();
		ArrayList<Usuario> lista = dao.BuscarUsuarios();
		
		// Calls buscar() on each user's Acessos object before the list is published. An empty user
		// list skips the loop and still sets an empty usuarios attribute.
		for (int i = 0; i < lista.size(); i++) {
			Acessos ac = lista.get(i).getAcesso();
			ac.buscar();
		}
		request.setAttribute("usuarios", lista);
	}
	
}
