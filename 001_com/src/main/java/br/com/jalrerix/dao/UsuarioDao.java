/*
 * Data access for users: each method opens a connection through ConnectionFactory, calls a stored
 * function with a CallableStatement, reads its result set into Usuario and Acessos beans and
 * closes everything in a finally block. The conn, cstm and rset fields hold only the resources of
 * the call in progress and are overwritten by each call. The read methods log failures and return
 * a null, empty or partial result, while deletar and cadastrar rethrow SQL errors as
 * RuntimeException. After ConnectionFactory.iniciarTransacao these calls share one connection,
 * which fecharConexoes leaves open.
 */
package br.com.jalrerix.dao;

import br.com.jalrerix.bean.Acessos;
import br.com.jalrerix.bean.Usuario;
import br.com.jalrerix.model.ConnectionFactory;
import br.com.jalrerix.model.Criptografia;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class UsuarioDao  {
	
	private Connection conn = null;
	private CallableStatement cstm = null;
	private PreparedStatement pstm = null;
	private ResultSet rset = null;
	static Logger log = Logger.getLogger(QuadrasDao.class);
	
	/**
	 * Returns a user only when a row comes back and its SENHA column equals, ignoring case, what
	 * Criptografia.MD5 gives for the typed password; otherwise it returns null. If the access
	 * lookup fails, for example when listarAcessos returns an empty list, the exception is logged
	 * and the user is returned without an access.
	 */
	public Usuario pesquisaUsuarioeSenha(String matricula, String senha) {
		Usuario usuario = null;
		
		String senhaCrypto = Criptografia.MD5(senha);
		
		try {
			
			conn = ConnectionFactory.abrirConexoes();		
			
			cstm = 
					conn.prepareCall("{ ? = call USUARIO_GET_LOGIN(?, ?) }");
			
			cstm.registerOutParameter(1, Types.NVARCHAR);
			
			cstm.setString(2, matricula);
			cstm.setString(3, senhaCrypto);
			cstm.execute();
			
			cstm.execute();
			
			rset = cstm.getResultSet();
			
			if (rset.next() && senhaCrypto.equalsIgnoreCase(rset.getString("SENHA"))) {
				usuario = new Usuario(rset.getInt("matricula"), rset.getString("nome"), null, rset.getString("senha"));
				
				Acessos acesso = new Acessos();
				acesso.setCodAcesso(rset.getInt("acesso"));
				
				acesso = new AcessosDao().listarAcessos(acesso).get(0);
				
				usuario.setAcesso(acesso);
			}
			
		} catch (Exception ex) {
			log.error(ex.getMessage(), new SQLException(ex.getMessage()));
		} finally {
			ConnectionFactory.fecharConexoes(rset, cstm, pstm, conn);
		}
		return usuario;
	}

	
public ArrayList<Usuario> BuscarUsuarios() {
	ArrayList<Usuario> lista = new ArrayList<Usuario>();
	
	try {
		conn = ConnectionFactory.abrirConexoes();
		
		cstm = conn.prepareCall(	"{ ? = call USUARIOS_GETS }");
							
//**** Para retornar de uma funcao ***///
				cstm.registerOutParameter(1, Types.NVARCHAR);
				cstm.execute();

//**CST ou RSET// aqui vai mostrar o resultado de uma chamada
				rset = cstm.getResultSet();

				// Each row becomes a Usuario with matricula and nome. An access code of 0 leaves
				// the access unset, and any other code is attached as an Acessos that holds only
				// the code, with no further lookup. On failure, the rows read so far are returned.
				while (rset.next()) {					

					Usuario usuario = new Usuario();
															
					usuario.setMatricula(rset.getInt("MATRICULA"));										
					usuario.setNome(rset.getString("NOME"));
					
					if(rset.getInt("acesso")!=0){
						
						Acessos acesso = new Acessos();
						acesso.setCodAcesso(rset.getInt("acesso"));
						
						usuario.setAcesso(acesso);
					}
					
					lista.add(usuario);
				}
		
	} catch (Exception ex) {
		log.error(ex.getMessage(), new SQLException(ex.getMessage()));
	} finally {
		ConnectionFactory.fecharConexoes(rset, cstm, pstm, conn);
	}
	return lista;
}
	
	
	
	
	
	
	/**
	 * Fills the given Usuario in place from the row for its matricula and returns that same
	 * object, and acesso.buscar() completes the access from its code. With no row, nome is set to
	 * a fixed not-found marker. On an exception, the object comes back as it stood when the error
	 * hit.
	 */
	public Usuario BuscarUsuario(Usuario usuario) {
		
		try {
			conn = ConnectionFactory.abrirConexoes();
			
			cstm = 
					conn.prepareCall("{ ? = call USUARIOS_GETS(?) }");
			
			cstm.registerOutParameter(1, Types.NVARCHAR);
			
			cstm.setInt(2, usuario.getMatricula());
			
//**CST ou RSET// aqui vai mostrar o resultado de uma chamada
			cstm.execute();
			rset = cstm.getResultSet();
	
			if (rset.next()) {
				
				usuario.setMatricula(rset.getInt("MATRICULA"));
				usuario.setNome(rset.getString("NOME"));
				
				Acessos acesso = new Acessos();
				acesso.setCodAcesso(rset.getInt("ACESSO"));
				acesso.buscar();
				
				usuario.setAcesso(acesso);
				
			} else {// se nao encontrou usuario!
				usuario.setNome("NÃƒO ENCONTRADO");
			}
			
		} catch (Exception ex) {
			log.error(ex.getMessage(), new SQLException(ex.getMessage()));
		} finally {
			ConnectionFactory.fecharConexoes(rset, cstm, pstm, conn);
		}
		return usuario;
	} 
	
	/**
	 * Returns the NOME column, the same not-found marker as BuscarUsuario when no row comes back,
	 * and an empty string when the call fails.
	 */
	public String BuscarFuncionario(int matricula) {
		String nome = "";
		
		try {
			conn = ConnectionFactory.abrirConexoes();
			
			cstm = 
					conn.prepareCall("{ ? = call BUSCA_FUNCIONARIO(?) }");
			
			cstm.registerOutParameter(1, Types.NVARCHAR);
			
			cstm.setInt(2, matricula);
			
//**CST ou RSET// aqui vai mostrar o resultado de uma chamada
			cstm.execute();
			rset = cstm.getResultSet();
	
			if (rset.next()) {
				nome = rset.getString("NOME");
			}			
			else
			{
				nome = "NÃƒO ENCONTRADO";
			}
			
		} catch (Exception ex) {
			log.error(ex.getMessage(), new SQLException(ex.getMessage()));
		} finally {
			ConnectionFactory.fecharConexoes(rset, cstm, pstm, conn);
		}
		return nome;
		
	}
	
	public int deletar(Usuario usuario) { 
		int qtdeUpd = 0;

		try {
			conn = ConnectionFactory.abrirConexoes();

			cstm = 
					conn.prepareCall("{ ? = call USUARIO_DELETE(?) }");

			cstm.registerOutParameter(1, Types.NVARCHAR);

			cstm.setInt(2, usuario.getMatricula());

			// This returns the count reported by executeUpdate. A SQL error surfaces as a
			// RuntimeException rather than as a count of 0.
			qtdeUpd = cstm.executeUpdate();
		} catch (SQLException ex) {
			throw new RuntimeException("Erro na consulta SQL =" + ex.getMessage());
		} finally{
			ConnectionFactory.fecharConexoes(rset, cstm, pstm, conn);
		}

		return qtdeUpd;
	}

	
	/**
	 * The password is stored only in the form Criptografia.MD5 returns, which is what
	 * pesquisaUsuarioeSenha compares against. usuario.getAcesso() must be non-null, because its
	 * code fills the third argument.
	 */
	public int cadastrar(Usuario usuario) {
		int qtdeUpd = 0;
		
		String senhaCrypto = Criptografia.MD5(usuario.getSenha());
		
		try {
		conn = ConnectionFactory.abrirConexoes();

		cstm = 
				conn.prepareCall("{?= call USUARIO_INSERT(?,?,?,?) }");

		cstm.registerOutParameter(1, Types.INTEGER);
		
		cstm.setInt(2, usuario.getMatricula());
		cstm.setString(3, usuario.getNome());
		cstm.setInt(4, usuario.getAcesso().getCodAcesso());
		cstm.setString(5, senhaCrypto);
		
		qtdeUpd = cstm.executeUpdate();

	} catch (SQLException ex) {
		throw new RuntimeException("Erro na consulta SQL =" + ex.getMessage());
	} finally{
		ConnectionFactory.fecharConexoes(rset, cstm, pstm, conn);
	}

	return qtdeUpd;

}
}
