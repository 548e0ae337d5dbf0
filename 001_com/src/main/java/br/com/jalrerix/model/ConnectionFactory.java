/*
 * Opens JDBC connections from settings in the database.properties classpath resource and closes
 * the JDBC resources the DAOs hand back. abrirConexoes builds a fresh connection per call or,
 * after iniciarTransacao, returns the one connection stored for the current thread. fecharConexoes
 * closes every connection except that stored one, and encerrarTransacao commits or rolls it back
 * and closes it. iniciarTransacao and encerrarTransacao must be paired on the same thread.
 */
package br.com.jalrerix.model;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ConnectionFactory {

    /**
     * Set by open. It stays null when the driver or the connection fails, and abrirConexoes turns
     * that into an exception.
     */
    public Connection connection = null;
	/** The connection of the transaction that the current thread has begun, if any. */
	private static final ThreadLocal<Connection> transacao = new ThreadLocal<Connection>();
	private Properties prop = null;	
	
	static Logger log = Logger.getLogger(ConnectionFactory.class);

	private final String fileProperties = "database.properties";
	
	
	/**
	 * The JDBC URL is plain concatenation of recurso, url and dbname, so each property must carry
	 * its own separators. Driver and connection errors are only logged.
	 */
	public void open() {
		prop  = getProperties();		
	
		final String recurso = prop.getProperty("database.recurso");
		final String driver = prop.getProperty("database.driver");
		final String url = prop.getProperty("database.url");
		final String dbname = prop.getProperty("database.dbname");
		final String usuario = prop.getProperty("database.usuario");
		final String senha = prop.getProperty("database.senha");
		
		try {	

			try {
				Class.forName(driver);
			} catch (ClassNotFoundException ex) {
				log.error("Erro ao carregar o driver. ", new RuntimeException(ex.getMessage()));
			}
		
			connection = DriverManager.getConnection(recurso + url + dbname, usuario, senha);

		} catch (SQLException ex) {
			log.error("Erro na conexão com o banco de dados: ", new RuntimeException(ex.getMessage()));			
		}

	}
	
	/**
	 * Returns an empty Properties, not null, when the resource is missing or unreadable, so open
	 * then reads null for every key.
	 */
	public Properties getProperties() {
		
		Properties proper = new Properties();
		InputStream input = null;

		try {

			input = getClass().getClassLoader().getResourceAsStream(fileProperties);

			if(input != null){
				// carregar um arquivo de propriedades
				proper.load(input);
			}else{
				System.out.println("Nao foi possivel encontrar o arquivo de properties\nVerifique se o mesmo foi adicionado ao Build Path do projeto!\n\n" 
				+ fileProperties + "\n\n");
			}

		} catch (FileNotFoundException e) {
			System.err.println("Erro Arquivo não encontrado. : " + e.getMessage());
			
		} catch (IOException ex) {
	
			log.error("Erro de abertura e fechamento de arquivo. : ", new RuntimeException(ex.getMessage()));
		
		} finally {
			if (input != null) {
				try {
					input.close();					
				} catch (IOException ex) {
					log.error("Erro ao fechar IO: ", new RuntimeException(ex.getMessage()));				
				}
			}
		}
		return proper;
	}
	
	/**
	 * Gives each caller a connection of its own, which its fecharConexoes closes; inside a
	 * transaction of this thread, the transaction's connection.
	 */
	public static Connection abrirConexoes(){
		if (transacao.get() != null) {
			return transacao.get();
		}
		ConnectionFactory c = new ConnectionFactory();
		c.open();
		if (c.connection == null) {
			throw new RuntimeException("Erro ao conectar ao banco de dados, verifique se o banco esta startado.");
		}
		return c.connection;
	}

	/** Runs this thread's following DAO calls on one connection without auto-commit. */
	public static void iniciarTransacao() {
		// If this thread already has a transaction, abrirConexoes returns that connection, and it
		// is stored again rather than replaced.
		Connection conn = abrirConexoes();
		try {
			conn.setAutoCommit(false);
		} catch (SQLException ex) {
			// The thread-local is not set yet, so this call really closes the connection.
			fecharConexoes(null, null, null, conn);
			throw new RuntimeException("Erro na consulta SQL =" + ex.getMessage());
		}
		transacao.set(conn);
	}

	/** Commits (confirmar) or rolls back this thread's transaction and closes its connection. */
	public static void encerrarTransacao(boolean confirmar) {
		Connection conn = transacao.get();
		// Removed before the commit or rollback so that the fecharConexoes in finally no longer
		// sees it as the transaction connection and closes it. With no transaction begun on this
		// thread, conn is null here.
		transacao.remove();
		try {
			if (confirmar) {
				conn.commit();
			} else {
				conn.rollback();
			}
		} catch (SQLException ex) {
			throw new RuntimeException("Erro na consulta SQL =" + ex.getMessage());
		} finally {
			fecharConexoes(null, null, null, conn);
		}
	}
	
    public static void fecharConexoes(ResultSet rset, CallableStatement cstm, PreparedStatement pstm, Connection conn) {    	
        // Each resource is closed in its own try, so a failure on one still lets the later ones
        // close; errors are only logged at info level. Any argument may be null.
        try{
            if(rset != null){
                rset.close(); 
            }
        }catch(Exception ex){
			log.info("Erro ao fechar o ResultSet. Message=" + ex.getMessage());        	
        }
      
        try{
            if(cstm != null){
                cstm.close(); 
            }
        }catch(Exception ex){
			log.info("Erro ao fechar o CallableStatement. Message=" + ex.getMessage());        	
        }
        
        try{
            if(pstm != null){
                pstm.close(); 
            }
        }catch(Exception ex){
			log.info("Erro ao fechar o PreparedStatement. Message=" + ex.getMessage());        	
        }
        
        try{
            // The transaction connection is skipped so that DAO calls inside a transaction leave
            // it open for encerrarTransacao.
            if(conn != null && conn != transacao.get()){
                conn.close(); 
            }
        }catch(Exception ex){
			log.info("Erro ao fechar o Connection. Message=" + ex.getMessage());        	
        }
    }	
}
