/*
 * Serves /reservas_escolinha for GET and POST. It tags the request with the RESERVAS screen code
 * (7) and has ValidaSvt check the session user. It forwards to /sem_acesso.jsp on FAIL and to
 * /sair on USER_NULL. Any other result loads the TipoQuadra list, the escolinha Reservas list and
 * the full Quadras list into request attributes before forwarding to /reservas_escolinha.jsp.
 */
package br.com.jalrerix.servlet;

import br.com.jalrerix.bean.Quadras;
import br.com.jalrerix.bean.Reservas;
import br.com.jalrerix.bean.TipoQuadra;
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

@WebServlet(urlPatterns = { "/reservas_escolinha" })
public class ReservasEscolinhaSvt extends HttpServlet {
	private static final long serialVersionUID = 1L;
	public ReservasEscolinhaSvt() {
		super();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setAttribute("pageTitleCustomized", "Reservas - Escolinha");
		request.setAttribute("urlMenuLeftSelected", "reservas_escolinha");
		ValidaSvt validador = new ValidaSvt();
		// Set before validaAcesso, which reads tela from the request. Code 7 maps to the user's
		// getReservas() value.
		request.setAttribute("tela",validador.RESERVAS);
		int libera = validador.validaAcesso(request, response);
		if (libera == validador.FAIL) { // Acesso nao liberado (0)
			getServletContext().getRequestDispatcher("/sem_acesso.jsp").forward(request, response);
		} else if (libera == validador.USER_NULL) { // Usuario nulo (2)
			getServletContext().getRequestDispatcher("/sair").forward(request, response);
		} else { // OK (1)
			this.verListagem(request, response);
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/reservas_escolinha.jsp");
			dispatcher.forward(request, response);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doGet(request, response);
	}
	
	public void verListagem(HttpServletRequest request, HttpServletResponse response) {
		//Buscando os tipos de quadras no BD
		QuadrasDao dao = new QuadrasDao();
		ArrayList<TipoQuadra> tiposquadras = dao.listarTodosTiposQuadras();
		request.setAttribute("tiposquadras", tiposquadras);
		
		//Buscando reservas de escolinhas
		ReservasDao reservasDao = new ReservasDao();
		// The empty list is discarded when listarReservasEscolinhas returns, so the attribute
		// holds only the DAO result.
		ArrayList<Reservas> reservas = new ArrayList<>();
		reservas = reservasDao.listarReservasEscolinhas();
		request.setAttribute("reservas", reservas);
		
		//Buscando quadras para por nome no modal
		ArrayList<Quadras> lista = dao.listarTodasQuadras();
		// The quadras list comes from the same QuadrasDao instance that loaded the court types
		// above.
		request.setAttribute("quadras", lista);
	}
	
}
