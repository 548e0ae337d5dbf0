/*
 * Decides whether the session user may open a screen. Callers first set the request attribute tela
 * to a screen code, then call validaAcesso. It returns FAIL (0), OK (1), USER_NULL (2), or the
 * user's stored per-screen value. The screen servlets build their own instance and read its
 * package-private constants.
 */
package br.com.jalrerix.servlet;

import br.com.jalrerix.bean.Usuario;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ValidaSvt extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	final int ADM = 1;
	final int QUADRAS = 2;
	final int ITENS = 4;
	final int MANUTENCOES = 5;
	final int RESERVAS = 7;
	final int RELATORIOS = 9;
	final int FAIL = 0;
	final int OK = 1;
	final int USER_NULL = 2;
	

	public ValidaSvt() {
		super();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.validaAcesso(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doGet(request, response);
	}

	public int validaAcesso(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		int acesso = FAIL;
		
		try {
			try {
				HttpSession session = request.getSession(false);
				Usuario usuario = (Usuario) session.getAttribute("usuario");
				
				// The cast unboxes an Integer, so a missing tela throws here. Any Exception,
				// including a null session or user, turns the result into USER_NULL.
				int tela = (int) request.getAttribute("tela");
				
				// For ADM, only getAdm() == 1 grants access. Otherwise tela 1 reaches the switch
				// default and stays FAIL.
				if(tela == ADM && usuario.getAcesso().getAdm() == OK) {
					acesso = OK;
				}else {
					//Recuperando acesso especifico do usuario
					switch (tela) {
					// Non-ADM screens return the stored value unchanged, and callers treat any
					// value except 0 and 2 as granted. An unlisted code such as 3 stays FAIL.
					case QUADRAS:
						acesso = usuario.getAcesso().getQuadras();
						break;

					case ITENS:
						acesso = usuario.getAcesso().getItens();
						break;

					case MANUTENCOES:
						acesso = usuario.getAcesso().getManutencoes();
						break;

					case RESERVAS:
						acesso = usuario.getAcesso().getReservas();
						break;

					case RELATORIOS:
						acesso = usuario.getAcesso().getRelatorios();
						break;

					default:
						break;
					}
				}

			} catch (Exception ex) {
				acesso = USER_NULL;
			}

		} catch (Throwable e) {
			

		}
		return acesso;

	}

}
