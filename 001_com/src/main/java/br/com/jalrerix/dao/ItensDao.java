/*
 * Stores and retrieves Itens rows through ITEM_DELETE, ITEM_INSERT and ITEM_GETS. Each method
 * opens a connection with abrirConexoes, registers an INTEGER return at placeholder 1, binds
 * values from the given Itens and executes the call. In finally it passes the instance fields to
 * fecharConexoes. An SQLException is rethrown as a RuntimeException carrying the driver message.
 */
package br.com.jalrerix.dao;

import br.com.jalrerix.bean.Itens;
import br.com.jalrerix.model.ConnectionFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

public class ItensDao extends ConnectionFactory{

	/**
	 * All methods of an instance share these fields, and pstm stays null throughout.
	 */
	private Connection conn = null;
	private CallableStatement cstm = null;
	private PreparedStatement pstm = null;
	private ResultSet rset = null;
	
	/**
	 * Deletes by codItem alone and returns the update count reported for the call.
	 */
	public int deletar(Itens item){
		int qtdeUpd = 0;
	      try {
	        conn = abrirConexoes();
	        cstm = conn.prepareCall("{ ? = call ITEM_DELETE(?) }");
	        cstm.registerOutParameter(1, Types.INTEGER);
	        cstm.setInt(2, item.getCodItem());
	        qtdeUpd = cstm.executeUpdate();
	      } catch (SQLException ex) {
	        throw new RuntimeException("Erro na consulta SQL =" + ex.getMessage());
	      }finally{
	        fecharConexoes(rset, cstm, pstm, conn);
	      }
	      return qtdeUpd;
	    }
	
	 /**
	  * Binds the code, description and valor (as a float) to positions 2 to 4, after the return
	  * placeholder.
	  */
	 public int cadastrar(Itens item){
	    	int qtdeUpd = 0;
	        try {
	            conn = abrirConexoes();
	            cstm = conn.prepareCall("{ ? = call ITEM_INSERT(?,?,?) }");
	            cstm.registerOutParameter(1, Types.INTEGER);
	            cstm.setInt(2, item.getCodItem());
	            cstm.setString(3, item.getDescricao());
	            cstm.setFloat(4, item.getValor());
	              
	            qtdeUpd = cstm.executeUpdate();
	        } catch (SQLException ex) {
	            throw new RuntimeException("Erro na consulta SQL =" + ex.getMessage());
	        }finally{
	            fecharConexoes(rset, cstm, pstm, conn);
	        }
	        return qtdeUpd;
	    }
	 
	 /**
	  * Filters ITEM_GETS by the argument's code and description. Each row becomes a new Itens
	  * built from descricao and valor, with codItem set afterwards.
	  */
	 public ArrayList<Itens> listarItens(Itens item){
	        
	        ArrayList<Itens> lista = new ArrayList<Itens>();
	        try {        	
	            conn = abrirConexoes();
	            cstm = conn.prepareCall("{ ? = call ITEM_GETS(?,?) }");
	            cstm.registerOutParameter(1, Types.INTEGER);
	            cstm.setInt(2, item.getCodItem());
	            cstm.setString(3, item.getDescricao());
	            cstm.execute();
	            rset = cstm.getResultSet();
	            while(rset.next()){
	                Itens itens = new Itens(rset.getString("descricao"),rset.getFloat("valor"));
	                itens.setCodItem(rset.getInt("codItem"));
	                lista.add(itens);
	            }
	            return lista;
	        } catch (SQLException ex) {
	            throw new RuntimeException("Erro na consulta SQL =" +ex.getMessage());
	        } finally{
	            fecharConexoes(rset, cstm, pstm, conn);
	        }
	    }
	 
	 /**
	  * Runs the same query as listarItens, but the local variable is replaced by a new Itens for
	  * each row. The result is therefore a new object for the last row, or the argument itself
	  * when no row matches.
	  */
	 public Itens buscarItem(Itens item){
	        
	        try {        	
	            conn = abrirConexoes();
	            cstm = conn.prepareCall("{ ? = call ITEM_GETS(?,?) }");
	            cstm.registerOutParameter(1, Types.INTEGER);
	            cstm.setInt(2, item.getCodItem());
	            cstm.setString(3, item.getDescricao());
	            cstm.execute();
	            rset = cstm.getResultSet();
	            while (rset.next()) {
	            	item = new Itens(rset.getString("descricao"), rset.getFloat("valor"));
	            	item.setCodItem(rset.getInt("codItem"));
	            }
	            return item;
	        } catch (SQLException ex) {
	            throw new RuntimeException("Erro na consulta SQL =" +ex.getMessage());
	        } finally{
	            fecharConexoes(rset, cstm, pstm, conn);
	        }
	    }
	 
}
