/*
 * Serves /login (POST matricula, senha): a user found by UsuarioDao.pesquisaUsuarioeSenha is kept in
 * the session attribute usuario that ValidaSvt reads, and the request goes to /index.jsp; otherwise
 * to /login.jsp with attribute erro. /sair ends the session and goes to /login.jsp.
 */
package br.com.jalrerix.servlet;

import br.com.jalrerix.bean.Usuario;
import br.com.jalrerix.dao.UsuarioDao;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(urlPatterns = { "/login", "/sair" })
public class LoginSvt extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession session = request.getSession(false);
		if (session != null)
			session.invalidate();
		getServletContext().getRequestDispatcher("/login.jsp").forward(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (request.getServletPath().equals("/sair")) {
			doGet(request, response);
			return;
		}
		Usuario usuario = new UsuarioDao().pesquisaUsuarioeSenha(request.getParameter("matricula"),
				request.getParameter("senha"));
		if (usuario == null) {
			request.setAttribute("erro", "Matricula ou senha invalida");
			getServletContext().getRequestDispatcher("/login.jsp").forward(request, response);
		} else {
			request.getSession().setAttribute("usuario", usuario);
			request.setAttribute("usuario", usuario);
			getServletContext().getRequestDispatcher("/index.jsp").forward(request, response);
		}
	}
}
