/*
 * Serves /manutencoes_cadastro for GET and POST. It tags the request with the MANUTENCOES screen
 * code (5) and has ValidaSvt check the session user. It forwards to /sem_acesso.jsp on FAIL and to
 * /sair on USER_NULL. Otherwise it fills the itens, reservas and tipos attributes from three DAO
 * queries and sets attribute c. Then it forwards to /manutencoes_cadastro.jsp.
 */
package br.com.jalrerix.servlet;

import br.com.jalrerix.bean.Itens;
import br.com.jalrerix.bean.Quadras;
import br.com.jalrerix.bean.Reservas;
import br.com.jalrerix.bean.TipoQuadra;
import br.com.jalrerix.dao.ItensDao;
import br.com.jalrerix.dao.QuadrasDao;
import br.com.jalrerix.dao.ReservasDao;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = { "/manutencoes_cadastro" })
public class ReservasManutencoesSvt extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public ReservasManutencoesSvt() {
		super();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setAttribute("pageTitleCustomized", "Manutencoes - Painel");
		request.setAttribute("urlMenuLeftSelected", "manutencoes_cadastro");
		ValidaSvt validador = new ValidaSvt();
		// This has to precede validaAcesso, which reads tela from the request. Code 5 selects the
		// user's getManutencoes() value.
		request.setAttribute("tela",validador.MANUTENCOES);
		int libera = validador.validaAcesso(request, response);
		if (libera == validador.FAIL) { // Acesso nao liberado (0)
			getServletContext().getRequestDispatcher("/sem_acesso.jsp").forward(request, response);
		} else if (libera == validador.USER_NULL) { // Usuario nulo (2)
			getServletContext().getRequestDispatcher("/sair").forward(request, response);
		} else { // OK (1)
			// These three loaders set itens, reservas and tipos. verListagemQuadras is not in this
			// sequence, so this path sets no quadras attribute.
			this.verListagemItens(request, response);
			this.verListagemManutencoes(request, response);
			this.verListagemTiposQuadras(request, response);
			request.setAttribute("c", "");
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/manutencoes_cadastro.jsp");
			dispatcher.forward(request, response);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doGet(request, response);
	}

	public void verListagemManutencoes(HttpServletRequest request, HttpServletResponse response) {
		ReservasDao dao = new ReservasDao();
		ArrayList<Reservas> lista = dao.listarReservasParaManutencoes();
		request.setAttribute("reservas", lista);
	}
	
	public void verListagemItens(HttpServletRequest request, HttpServletResponse response) {
		ItensDao dao = new ItensDao();
		// An empty Itens object is the argument to listarItens.
		ArrayList<Itens> lista = dao.listarItens(new Itens());
		request.setAttribute("itens", lista);
	}
	
	// Declares IOException, which doGet can propagate because doGet declares it too.
	public void verListagemTiposQuadras(HttpServletRequest request, HttpServletResponse response) throws IOException {
		QuadrasDao dao = new QuadrasDao();
		ArrayList<TipoQuadra> lista = dao.listarTodosTiposQuadras(); 
		request.setAttribute("tipos", lista);
	}
	
	public void verListagemQuadras(HttpServletRequest request, HttpServletResponse response){
		// Integer.parseInt throws NumberFormatException if codTipo is absent or non-numeric.
		// Nothing here catches it, so the exception propagates to the caller.
		int codTipo = Integer.parseInt(request.getParameter("codTipo"));
		QuadrasDao dao = new QuadrasDao();
		ArrayList<Quadras> lista = dao.listarsQuadrasPorTipo(codTipo);
		request.setAttribute("quadras", lista);
	}
}
