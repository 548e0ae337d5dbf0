/*
 * Serves /reservas_associados for GET and POST. It tags the request with the RESERVAS screen code
 * (7) and has ValidaSvt check the session user. It forwards to /sem_acesso.jsp on FAIL and to
 * /sair on USER_NULL. Otherwise verListagem loads TipoQuadra, Associados and Reservas lists into
 * request attributes, and the request goes to /reservas_associados.jsp.
 */
package br.com.jalrerix.servlet;

import br.com.jalrerix.bean.Associados;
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

@WebServlet(urlPatterns = { "/reservas_associados" })
public class ReservasAssociadosSvt extends HttpServlet {
	private static final long serialVersionUID = 1L;
	public ReservasAssociadosSvt() {
		super();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setAttribute("pageTitleCustomized", "Reservas - Associados");
		request.setAttribute("urlMenuLeftSelected", "reservas_associados");
		ValidaSvt validador = new ValidaSvt();
		// RESERVAS (7) is also the code used by the escolinha and torneio reservation servlets. So
		// the single getReservas() permission governs all three pages.
		request.setAttribute("tela",validador.RESERVAS);
		int libera = validador.validaAcesso(request, response);
		if (libera == validador.FAIL) { // Acesso nao liberado (0)
			getServletContext().getRequestDispatcher("/sem_acesso.jsp").forward(request, response);
		} else if (libera == validador.USER_NULL) { // Usuario nulo (2)
			getServletContext().getRequestDispatcher("/sair").forward(request, response);
		} else { // OK (1)
			this.verListagem(request, response);
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/reservas_associados.jsp");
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
		
		//Buscando associados
		ReservasDao reservasDao = new ReservasDao();
		// The empty list created here is replaced by the DAO result on the next line. The
		// attribute therefore holds exactly what listarAssociadosDadosPessoais returns.
		ArrayList<Associados> associados = new ArrayList<>();
		associados = reservasDao.listarAssociadosDadosPessoais();
		request.setAttribute("associados", associados);
		
		//Buscando reservas de associados
		ArrayList<Reservas> reservas = new ArrayList<>();
		// Same pattern: the reservas attribute gets the list returned by
		// listarReservasParaAssociados, not the preallocated one.
		reservas = reservasDao.listarReservasParaAssociados();
		request.setAttribute("reservas", reservas);
	}
	
}
