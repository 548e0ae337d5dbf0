/*
 * Configures the JAX-RS application under /minhaquadra. getClasses registers the six controller
 * resources plus the nested Json writer, which serializes every application/json response entity
 * with Gson.
 */
package br.com.jalrerix.model;

import br.com.jalrerix.controller.AcessoCtrl;
import br.com.jalrerix.controller.ItensCtrl;
import br.com.jalrerix.controller.ManutencoesCtrl;
import br.com.jalrerix.controller.QuadrasCtrl;
import br.com.jalrerix.controller.ReservasCtrl;
import br.com.jalrerix.controller.UsuarioCtrl;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/** Aplicacao JAX-RS do minhaquadra: registra os recursos e a escrita de JSON. */
@ApplicationPath("/minhaquadra")
public class MyApplication extends Application {

	@Override
	public Set<Class<?>> getClasses() {
		// Set.of rejects duplicates with IllegalArgumentException, so each class may appear only
		// once.
		return Set.of(AcessoCtrl.class, ItensCtrl.class, ManutencoesCtrl.class, QuadrasCtrl.class, ReservasCtrl.class,
				UsuarioCtrl.class, Json.class);
	}

	/** O JSON fica com o Gson: o Jackson, se estiver no classpath, nao se registra. */
	@Override
	public java.util.Map<String, Object> getProperties() {
		return java.util.Map.of("jersey.config.jsonFeature", "Gson");
	}

	/** Escreve em JSON (Gson) as respostas "application/json". */
	@Provider
	@Produces(MediaType.APPLICATION_JSON)
	public static class Json implements MessageBodyWriter<Object> {

		/**
		 * Accepting every type lets this writer take any entity produced as application/json.
		 */
		public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
			return true;
		}

		public void writeTo(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
				MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws java.io.IOException {
			// UTF-8 is used whatever charset mediaType names. The writer is flushed because
			// OutputStreamWriter buffers, and it is not closed, so the container's entity stream
			// stays open.
			Writer w = new OutputStreamWriter(entityStream, StandardCharsets.UTF_8);
			new Gson().toJson(t, w);
			w.flush();
		}
	}
}
