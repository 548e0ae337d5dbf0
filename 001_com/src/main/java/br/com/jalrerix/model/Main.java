package br.com.jalrerix.model;

import br.com.jalrerix.servlet.AcessosSvt;
import br.com.jalrerix.servlet.ItensSvt;
import br.com.jalrerix.servlet.LoginSvt;
import br.com.jalrerix.servlet.PaginaSvt;
import br.com.jalrerix.servlet.QuadrasSvt;
import br.com.jalrerix.servlet.ReservasAssociadosSvt;
import br.com.jalrerix.servlet.ReservasEscolinhaSvt;
import br.com.jalrerix.servlet.ReservasManutencoesSvt;
import br.com.jalrerix.servlet.ReservasTorneioSvt;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Properties;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

/** Sobe o minhaquadra no Jetty embutido, na porta server.port de minhaquadra.properties (ou args[0]). */
public class Main {

	public static void main(String[] args) throws Exception {
		Properties prop = new Properties();
		try (InputStream in = Main.class.getClassLoader().getResourceAsStream("minhaquadra.properties")) {
			prop.load(in);
		}
		iniciar(Integer.parseInt(args.length > 0 ? args[0] : prop.getProperty("server.port"))).join();
	}

	public static Server iniciar(int porta) throws Exception {
		Server server = new Server(new InetSocketAddress("localhost", porta));
		ServletContextHandler contexto = new ServletContextHandler(ServletContextHandler.SESSIONS);
		contexto.addServlet(new ServletHolder(new ServletContainer(ResourceConfig.forApplicationClass(MyApplication.class))),
				"/minhaquadra/*");
		for (Class<? extends HttpServlet> svt : List.of(AcessosSvt.class, ItensSvt.class, QuadrasSvt.class,
				ReservasManutencoesSvt.class, ReservasAssociadosSvt.class, ReservasEscolinhaSvt.class,
				ReservasTorneioSvt.class, LoginSvt.class, PaginaSvt.class)) {
			for (String url : svt.getAnnotation(WebServlet.class).urlPatterns())
				contexto.addServlet(svt, url);
		}
		server.setHandler(contexto);
		server.start();
		return server;
	}
}
