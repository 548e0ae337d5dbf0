/*
 * Extends ConnectionFactory and declares connection, statement and result fields initialised to
 * null, but defines no methods.
 */
package br.com.jalrerix.dao;

import br.com.jalrerix.model.ConnectionFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ManutencoesDao extends ConnectionFactory{
	
	private Connection conn = null;
	private CallableStatement cstm = null;
	private PreparedStatement pstm = null;
	private ResultSet rset = null;
	
}
