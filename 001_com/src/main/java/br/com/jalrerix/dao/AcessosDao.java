/*
 * Reads and writes Acessos rows through the stored procedures ACESSOS_DELETE, ACESSOS_INSERT and
 * ACESSOS_GETS. Each method opens a connection with the inherited abrirConexoes and prepares a
 * call whose first placeholder is registered as an INTEGER return. It then binds fields of the
 * given Acessos, executes the call and, in finally, passes the shared fields to fecharConexoes.
 * Any SQLException is rethrown as a RuntimeException carrying the driver message.
 */
package br.com.jalrerix.dao;

import br.com.jalrerix.bean.Acessos;
import br.com.jalrerix.model.ConnectionFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

public class AcessosDao extends ConnectionFactory {

	/**
	 * These are instance fields reused by every method, and each method overwrites conn and cstm
	 * before use. pstm is never assigned in this class, so it always reaches fecharConexoes as
	 * null.
	 */
	private Connection conn = null;
	private CallableStatement cstm = null;
	private PreparedStatement pstm = null;
	private ResultSet rset = null;
	
	/**
	 * Deletes by code only and ignores the argument's other fields. The result is the count that
	 * executeUpdate reports for the procedure call.
	 */
	public int deletar(Acessos acesso){
		int qtdeUpd = 0;
		try {
			conn = abrirConexoes();
			cstm = conn.prepareCall("{ ? = call ACESSOS_DELETE(?) }");
			cstm.registerOutParameter(1, Types.INTEGER);
			cstm.setInt(2, acesso.getCodAcesso());
			qtdeUpd = cstm.executeUpdate();
		} catch (SQLException ex) {
			throw new RuntimeException("Erro na consulta SQL =" + ex.getMessage());
		}finally{
			fecharConexoes(rset, cstm, pstm, conn);
		}
		return qtdeUpd;
	}
	
	/**
	 * Binds the code, the description and the six integer flags in this fixed order, starting at
	 * position 2 because position 1 is the procedure's return value. The order must match
	 * ACESSOS_INSERT's parameter list.
	 */
	public int cadastrar(Acessos acesso){
		int qtdeUpd = 0;
		try {
			conn = abrirConexoes();
			cstm = conn.prepareCall("{ ? = call ACESSOS_INSERT(?,?,?,?,?,?,?,?) }");
			cstm.registerOutParameter(1, Types.INTEGER);
			cstm.setInt(2, acesso.getCodAcesso());
			cstm.setString(3, acesso.getDescricao());
			cstm.setInt   (4, acesso.getAdm());
			cstm.setInt   (5, acesso.getQuadras());
			cstm.setInt   (6, acesso.getReservas());
			cstm.setInt   (7, acesso.getManutencoes());
			cstm.setInt   (8, acesso.getItens());
			cstm.setInt   (9, acesso.getRelatorios());
			qtdeUpd = cstm.executeUpdate();
		} catch (SQLException ex) {
			throw new RuntimeException("Erro na consulta SQL =" + ex.getMessage());
		}finally{
			fecharConexoes(rset, cstm, pstm, conn);
		}
		return qtdeUpd;
	}
	
	/**
	 * Uses the argument's code and description as the two ACESSOS_GETS filters and builds one new
	 * Acessos per row. Reassigning the parameter inside the loop leaves the caller's object
	 * untouched. The ITENS_MANUTENCOES column fills the itens field, and an empty result gives an
	 * empty list.
	 */
	public ArrayList<Acessos> listarAcessos(Acessos acesso){
		ArrayList<Acessos> lista = new ArrayList<Acessos>();
        try {        	
            conn = abrirConexoes();
            cstm = conn.prepareCall("{?= call ACESSOS_GETS(?,?) }");
            cstm.registerOutParameter(1, Types.INTEGER);
            cstm.setInt(2,acesso.getCodAcesso());
            cstm.setString(3, acesso.getDescricao());
            cstm.execute();
            rset = cstm.getResultSet();
            while(rset.next()){
            	acesso = new Acessos();
            	acesso.setCodAcesso(rset.getInt("CODACESSO"));
            	acesso.setDescricao(rset.getString("DESCRICAO"));
            	acesso.setAdm(rset.getInt("ADM"));
            	acesso.setQuadras(rset.getInt("QUADRAS"));
            	acesso.setReservas(rset.getInt("RESERVAS"));
            	acesso.setManutencoes(rset.getInt("MANUTENCOES"));
            	acesso.setItens(rset.getInt("ITENS_MANUTENCOES"));
            	acesso.setRelatorios(rset.getInt("RELATORIOS"));
            	lista.add(acesso);
            }
            return lista;
        } catch (SQLException ex) {
            throw new RuntimeException("Erro ao consultar uma lista de Acessos. Origem=" + ex.getMessage());
        } finally{
        	fecharConexoes(rset, cstm, pstm, conn);
        }
    }
	
	
	 /**
	  * Runs the same query as listarAcessos but copies each row into the argument itself. With
	  * several rows the last one wins, and with none the argument comes back unchanged.
	  */
	 public Acessos buscaAcesso(Acessos acesso){
	        try {        	
	            conn = abrirConexoes();
	            cstm = conn.prepareCall("{?= call ACESSOS_GETS(?,?) }");
	            cstm.registerOutParameter(1, Types.INTEGER);
	            cstm.setInt(2,acesso.getCodAcesso());
	            cstm.setString(3, acesso.getDescricao());
	            cstm.execute();
	            rset = cstm.getResultSet();
	            while(rset.next()){
	            	acesso.setCodAcesso(rset.getInt("CODACESSO"));
	            	acesso.setDescricao(rset.getString("DESCRICAO"));
	            	acesso.setAdm(rset.getInt("ADM"));
	            	acesso.setQuadras(rset.getInt("QUADRAS"));
	            	acesso.setReservas(rset.getInt("RESERVAS"));
	            	acesso.setManutencoes(rset.getInt("MANUTENCOES"));
	            	acesso.setItens(rset.getInt("ITENS_MANUTENCOES"));
	            	acesso.setRelatorios(rset.getInt("RELATORIOS"));
	            }
	            return acesso;
	        } catch (SQLException ex) {
	            throw new RuntimeException("Erro ao consultar uma lista de Acessos. Origem=" + ex.getMessage());
	        } finally{
	        	fecharConexoes(rset, cstm, pstm, conn);
	        }
	}
	
}
