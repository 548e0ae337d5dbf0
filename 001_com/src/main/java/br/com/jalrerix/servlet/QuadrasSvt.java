/*
 * Serves /quadras_cadastro for GET and POST. It tags the request with the QUADRAS screen code (2)
 * and has ValidaSvt check the session user. It forwards to /sem_acesso.jsp on FAIL and to /sair on
 * USER_NULL. In any other case it loads the Quadras list and the TipoQuadra list into request
 * attributes and forwards to /quadras_cadastro.jsp.
 */
package br.com.jalrerix.servlet;

import br.com.jalrerix.bean.Quadras;
import br.com.jalrerix.bean.TipoQuadra;
import br.com.jalrerix.dao.QuadrasDao;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = { "/quadras_cadastro" })
public class QuadrasSvt extends HttpServlet {
	private static final long serialVersionUID = 1L;
	public QuadrasSvt() {
		super();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setAttribute("pageTitleCustomized", "Quadras - Painel");
		request.setAttribute("urlMenuLeftSelected", "quadras_cadastro");
		ValidaSvt validador = new ValidaSvt();
		// Set before validaAcesso, because that method reads tela back from the request. Code 2
		// selects the user's getQuadras() value.
		request.setAttribute("tela",validador.QUADRAS);
		int libera = validador.validaAcesso(request, response);
		if (libera == validador.FAIL) { // Acesso nao liberado (0)
			getServletContext().getRequestDispatcher("/sem_acesso.jsp").forward(request, response);
		} else if (libera == validador.USER_NULL) { // Usuario nulo (2)
			getServletContext().getRequestDispatcher("/sair").forward(request, response);
		} else { // OK (1)
			this.verListagem(request, response);
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/quadras_cadastro.jsp");
			dispatcher.forward(request, response);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doGet(request, response);
	}

	public void verListagem(HttpServletRequest request, HttpServletResponse response) {
		QuadrasDao dao = new QuadrasDao();
		// One QuadrasDao instance runs both queries. The page receives the full Quadras list under
		// quadras and the TipoQuadra list under tiposquadras.
		ArrayList<Quadras> lista = dao.listarTodasQuadras();
		request.setAttribute("quadras", lista);
		ArrayList<TipoQuadra> tiposquadras = dao.listarTodosTiposQuadras();
		request.setAttribute("tiposquadras", tiposquadras);
	}
	
}
