// Stand-in for the missing JSP pages: answers each *.jsp with its name and the request attributes as JSON.
package br.com.jalrerix.servlet;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = { "*.jsp" })
public class PaginaSvt extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, Object> atributos = new LinkedHashMap<>();
		for (String nome : Collections.list(request.getAttributeNames()))
			if (!nome.contains("."))
				atributos.put(nome, request.getAttribute(nome));
		response.setContentType("application/json;charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("{\"pagina\":\"" + request.getServletPath() + "\",\"atributos\":" + new Gson().toJson(atributos) + "}");
	}
}
