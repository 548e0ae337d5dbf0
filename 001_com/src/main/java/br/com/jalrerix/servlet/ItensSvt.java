/*
 * Serves /itens_cadastro for GET and POST. It tags the request with the ITENS screen code (4) and
 * lets ValidaSvt check the session user. It forwards to /sem_acesso.jsp on FAIL and to /sair on
 * USER_NULL. Otherwise it puts the list from listarItens in the itens attribute and forwards to
 * /itens_cadastro.jsp.
 */
package br.com.jalrerix.servlet;

import br.com.jalrerix.bean.Itens;
import br.com.jalrerix.dao.ItensDao;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = { "/itens_cadastro" })
public class ItensSvt extends HttpServlet {
	private static final long serialVersionUID = 1L;
	// Holds the same screen code, 4, as ValidaSvt.ITENS.
	final int ITENS = 4;
	public ItensSvt() {
		super();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setAttribute("pageTitleCustomized", "Itens - Painel");
		request.setAttribute("urlMenuLeftSelected", "itens_cadastro");
		ValidaSvt validador = new ValidaSvt();
		// This must come before validaAcesso, which reads tela from the request and maps code 4 to
		// the user's getItens() permission.
		request.setAttribute("tela",validador.ITENS);
		int libera = validador.validaAcesso(request, response);
		if (libera == validador.FAIL) { // Acesso nao liberado (0)
			getServletContext().getRequestDispatcher("/sem_acesso.jsp").forward(request, response);
		} else if (libera == validador.USER_NULL) { // Usuario nulo (2)
			getServletContext().getRequestDispatcher("/sair").forward(request, response);
		} else { // OK (1)
			this.verListagem(request, response);
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/itens_cadastro.jsp");
			dispatcher.forward(request, response);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doGet(request, response);
	}

	public void verListagem(HttpServletRequest request, HttpServletResponse response) {
		ItensDao dao = new ItensDao();
		// An empty Itens object is the argument to listarItens, and its result goes straight into
		// the itens attribute.
		ArrayList<Itens> lista = dao.listarItens(new Itens());
		request.setAttribute("itens", lista);
	}
	
}
