/*
 * Handles courts (Quadras) and court types (TipoQuadra) through stored procedures. It deletes and
 * inserts courts and types, looks up a type by code or description, and lists courts overall, by
 * type, by sport text, or by availability within a time or date-and-time window. Every method
 * opens a connection with abrirConexoes and passes its fields to fecharConexoes when done.
 * The write and type-lookup methods rethrow SQLException as RuntimeException, while the list
 * methods and buscarQuadra log any exception and return what they gathered so far.
 */
package br.com.jalrerix.dao;

import br.com.jalrerix.bean.Quadras;
import br.com.jalrerix.bean.TipoQuadra;
import br.com.jalrerix.model.ConnectionFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class QuadrasDao extends ConnectionFactory {

	/**
	 * Each QuadrasDao instance has its own set of these fields, overwritten by each of its calls.
	 * pstm is never assigned here and is always passed as null.
	 */
	private Connection conn = null;
	private CallableStatement cstm = null;
	private PreparedStatement pstm = null;
	private ResultSet rset = null;

	/**
	 * log4j logger used by the methods that log exceptions instead of rethrowing them.
	 */
	static Logger log = Logger.getLogger(QuadrasDao.class);

	/* Metodo que exclui a quadra */
	public int excluirDoBancoQuadras(Quadras quadra) {
		// Deletes by codQuadra only and returns the update count reported for the call.
		int qtdeUpd = 0;
		try {
			conn = abrirConexoes();
			cstm = conn.prepareCall("{ ? = call QUADRA_DELETE(?) }");
			cstm.registerOutParameter(1, Types.INTEGER);
			cstm.setInt(2, quadra.getCodQuadra());
			qtdeUpd = cstm.executeUpdate();
		} catch (SQLException ex) {
			throw new RuntimeException("Erro na consulta SQL =" + ex.getMessage());
		} finally {
			fecharConexoes(rset, cstm, pstm, conn);
		}
		return qtdeUpd;
	}

	/* Metodo que pesquisa o codigo do tipo de quadra pela descricao */
	public int pesquisaCodigoDoTipo(String tipoDescrito) {
		// Returns the int in column 1 of the last row that TIPO_QUADRA_GET_COD yields, or 0 when
		// it yields no rows.
		int tipo = 0;
		try {
			conn = abrirConexoes();
			cstm = conn.prepareCall("{ ? = call TIPO_QUADRA_GET_COD(?) }");
			cstm.registerOutParameter(1, Types.NVARCHAR);
			cstm.setString(2, tipoDescrito);
			cstm.execute();
			rset = cstm.getResultSet();
			while (rset.next()) {
				tipo = rset.getInt(1);
			}
			return tipo;
		} catch (SQLException ex) {
			throw new RuntimeException("Erro na consulta SQL =" + ex.getMessage());
		} finally {
			fecharConexoes(rset, cstm, pstm, conn);
		}
	}

	/* Metodo que pesquisa o tipo de quadra */
	public TipoQuadra pesquisaTipo(TipoQuadra tipo) {

		// Only the first row is copied into the argument. The same object is returned, and it is
		// unchanged when no row matches.
		try {
			conn = abrirConexoes();
			cstm = conn.prepareCall("{ ? = call TIPO_QUADRA_GET(?, ?) }");
			cstm.registerOutParameter(1, Types.NVARCHAR);
			cstm.setInt(2, tipo.getCodTipo());
			cstm.setString(3, tipo.getDescricao());
			cstm.execute();
			rset = cstm.getResultSet();
			if (rset.next()) {
				tipo.setCodTipo(rset.getInt("CODTIPO"));
				tipo.setDescricao(rset.getString("DESCRICAO"));
			}

		} catch (SQLException ex) {
			throw new RuntimeException("Erro na consulta SQL =" + ex.getMessage());
		} finally {
			fecharConexoes(rset, cstm, pstm, conn);
		}
		return tipo;

	}

	/* Metodo que grava a quadra no banco */
	public int gravarNoBancoQuadra(Quadras quadra) {
		int qtdeUpd = 0;
		try {
			conn = abrirConexoes();
			cstm = conn.prepareCall("{ ? = call QUADRA_INSERT(?, ?, ?, ?, ?) }");
			cstm.registerOutParameter(1, Types.INTEGER);
			cstm.setInt(2, quadra.getCodQuadra());
			cstm.setInt(3, quadra.getTipo());
			cstm.setString(4, quadra.getDescricao());
			// Only the first character of each flag's string form is sent, so a flag whose text is
			// "10" would be stored as "1". The bind order is code, type, description,
			// availability, then covered.
			cstm.setString(5, String.valueOf(quadra.geteDisponivel()).substring(0, 1));
			cstm.setString(6, String.valueOf(quadra.geteCoberta()).substring(0, 1));
			qtdeUpd = cstm.executeUpdate();
		} catch (SQLException ex) {
			throw new RuntimeException("Erro na consulta SQL =" + ex.getMessage());
		} finally {
			fecharConexoes(rset, cstm, pstm, conn);
		}
		return qtdeUpd;
	}

	/* Metodo que grava o tipo de quadra no banco */
	public int gravarNoBancoTipoQuadra(TipoQuadra tipo) {
		// Inserts a type from its description alone; no code is bound.
		int qtdeUpd = 0;
		try {
			conn = abrirConexoes();
			cstm = conn.prepareCall("{ ? = call TIPO_QUADRA_INSERT(?) }");
			cstm.registerOutParameter(1, Types.INTEGER);
			cstm.setString(2, tipo.getDescricao());
			qtdeUpd = cstm.executeUpdate();
		} catch (SQLException ex) {
			throw new RuntimeException("Erro na consulta SQL =" + ex.getMessage());
		} finally {
			fecharConexoes(rset, cstm, pstm, conn);
		}
		return qtdeUpd;
	}

	/* Metodo que lista todas as quadras */
	public ArrayList<Quadras> listarTodasQuadras() {

		ArrayList<Quadras> lista = new ArrayList<Quadras>();
		try {
			conn = abrirConexoes();
			cstm = conn.prepareCall("{ ? = call QUADRA_GETS }");
			cstm.registerOutParameter(1, Types.INTEGER);
			cstm.execute();
			rset = cstm.getResultSet();
			while (rset.next()) {
				// The constructor order is code, type, description, SITUACAO, COBERTA, then a null
				// TipoQuadra. The sport is set separately from ESPORTE.
				Quadras quadras = new Quadras(rset.getInt("CODQUADRA"), rset.getInt("TIPO"),
						rset.getString("DESCRICAO"), rset.getInt("SITUACAO"), rset.getInt("COBERTA"), null);
				quadras.setEsporte(rset.getString("ESPORTE"));
				lista.add(quadras);
			}
		} catch (Exception ex) {
			// Any exception is logged with a new SQLException wrapping its message. The rows
			// collected before it are still returned, so a failure looks to the caller like a
			// shorter or empty list.
			log.error(ex.getMessage(), new SQLException(ex.getMessage()));
		} finally {
			fecharConexoes(rset, cstm, pstm, conn);
		}
		return lista;
	}

	/* Metodo que lista por tipo de quadras */
	public ArrayList<Quadras> listarsQuadrasPorTipo(int pktipo) {
		// Lists courts whose type code equals pktipo. Unlike listarTodasQuadras, it does not fill
		// esporte.
		ArrayList<Quadras> lista = new ArrayList<Quadras>();
		try {
			conn = abrirConexoes();
			cstm = conn.prepareCall("{ ? = call QUADRA_GET(?) }");
			cstm.registerOutParameter(1, Types.INTEGER);
			cstm.setInt(2, pktipo);
			cstm.execute();
			rset = cstm.getResultSet();
			while (rset.next()) {
				Quadras quadras = new Quadras(rset.getInt("CODQUADRA"), rset.getInt("TIPO"),
						rset.getString("DESCRICAO"), rset.getInt("SITUACAO"), rset.getInt("COBERTA"), null);
				lista.add(quadras);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), new SQLException(ex.getMessage()));
		} finally {
			fecharConexoes(rset, cstm, pstm, conn);
		}
		return lista;
	}

	/* Metodo que lista os tipos de quadras */
	public ArrayList<TipoQuadra> listarTodosTiposQuadras() {
		ArrayList<TipoQuadra> lista = new ArrayList<TipoQuadra>();
		try {
			conn = abrirConexoes();
			cstm = conn.prepareCall("{ ? = call TIPO_QUADRA_GETS() }");
			cstm.registerOutParameter(1, Types.INTEGER);
			cstm.execute();
			rset = cstm.getResultSet();
			while (rset.next()) {
				TipoQuadra tipo = new TipoQuadra();
				// CODTIPO is read as text and parsed, so a non-numeric value raises
				// NumberFormatException. The catch below logs it, and the list ends at that row.
				tipo.setCodTipo(Integer.parseInt(rset.getString("CODTIPO")));
				tipo.setDescricao(rset.getString("DESCRICAO"));
				lista.add(tipo);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), new SQLException(ex.getMessage()));
		} finally {
			fecharConexoes(rset, cstm, pstm, conn);
		}
		return lista;
	}

	/* Metodo que permite pesquisar a quadra por tipo */
	public ArrayList<Quadras> pesquisarPorTipoListarTodasQuadras(String esporte) {

		// Filters by sport text. getResultSet returns null when the call produces no result set,
		// and then the empty list reaches the final return.
		ArrayList<Quadras> lista = new ArrayList<Quadras>();
		try {
			conn = abrirConexoes();
			cstm = conn.prepareCall("{ ? = call QUADRA_GET_TIPO(?) }");
			cstm.registerOutParameter(1, Types.INTEGER);
			cstm.setString(2, esporte);
			cstm.execute();
			rset = cstm.getResultSet();
			if (rset != null) {
				while (rset.next()) {
					Quadras quadras = new Quadras(rset.getInt("CODQUADRA"), rset.getInt("TIPO"),
							rset.getString("DESCRICAO"), rset.getInt("SITUACAO"), rset.getInt("COBERTA"), null);
					quadras.setEsporte(rset.getString("ESPORTE"));
					lista.add(quadras);
				}
				return lista;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), new SQLException(ex.getMessage()));
		} finally {
			fecharConexoes(rset, cstm, pstm, conn);
		}
		return lista;
	}

	/* Metodo que permite pesquisar a quadra por horario */
	public ArrayList<Quadras> pesquisarPorQuadrasDisponiveisViaHORA(String esporte, Date horaInicial, Date horaFinal) {
		ArrayList<Quadras> lista = new ArrayList<Quadras>();
		try {
			conn = abrirConexoes();
			cstm = conn.prepareCall("{ ? = call QUADRA_GET_HORA_DISPONIVEL(?,?,?) }");
			cstm.registerOutParameter(1, Types.INTEGER);
			cstm.setString(2, esporte);
			// Each java.util.Date becomes a java.sql.Time through its millisecond timestamp. A
			// null hour throws NullPointerException, which is caught and logged, and an empty list
			// is returned.
			cstm.setTime(3, new Time(horaInicial.getTime()));
			cstm.setTime(4, new Time(horaFinal.getTime()));
			cstm.execute();
			rset = cstm.getResultSet();
			if (rset != null) {
				while (rset.next()) {
					int codQuadra = rset.getInt("CODQUADRA");
					// Only code, description and SITUACAO are read from this result. Type and
					// covered are filled with -1, and the type object with null.
					int tipo = -1;
					String descricao = rset.getString("DESCRICAO");
					int eDisponivel = rset.getInt("SITUACAO");
					int eCoberta = -1;
					TipoQuadra tipoquadra = null;
					Quadras quadras = new Quadras(codQuadra, tipo, descricao, eDisponivel, eCoberta, tipoquadra);
					lista.add(quadras);
				}
				return lista;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), new SQLException(ex.getMessage()));
		} finally {
			fecharConexoes(rset, cstm, pstm, conn);
		}
		return lista;
	}

	/* Metodo que permite pesquisar a quadra por data */
	public ArrayList<Quadras> pesquisarPorQuadrasDisponiveisViaData(String esporte, Date dataInicial, Date dataFinal,
			Date horaInicial, Date horaFinal) {
		ArrayList<Quadras> lista = new ArrayList<Quadras>();
		try {
			conn = abrirConexoes();
			cstm = conn.prepareCall("{ ? = call QUADRA_GET_DATA_DISPONIVEL(?,?,?,?,?) }");
			cstm.registerOutParameter(1, Types.INTEGER);
			cstm.setString(2, esporte);
			// Dates and hours are converted from their millisecond timestamps into java.sql.Date
			// and java.sql.Time. They are bound in the order sport, start date, end date, start
			// hour, end hour.
			cstm.setDate(3, new java.sql.Date(dataInicial.getTime()));
			cstm.setDate(4, new java.sql.Date(dataFinal.getTime()));
			cstm.setTime(5, new Time(horaInicial.getTime()));
			cstm.setTime(6, new Time(horaFinal.getTime()));
			cstm.execute();
			rset = cstm.getResultSet();
			if (rset != null) {
				while (rset.next()) {
					int codQuadra = rset.getInt("CODQUADRA");
					String descricao = rset.getString("DESCRICAO");
					int eDisponivel = rset.getInt("SITUACAO");
					// -1 fills type and covered, which are not read from this result.
					Quadras quadras = new Quadras(codQuadra, -1, descricao, eDisponivel, -1, null);
					lista.add(quadras);
				}
				return lista;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), new SQLException(ex.getMessage()));
		} finally {
			fecharConexoes(rset, cstm, pstm, conn);
		}
		return lista;
	}

	/* Metodo que permite pesquisar a quadra por nome */
	public Quadras buscarQuadra(String descQuadra) {
		// Stays null when no row matches or an error occurs before any row is read. With several
		// matches, the last row is returned.
		Quadras quadra = null;
		try {
			try {
				conn = abrirConexoes();
				cstm = conn.prepareCall("{ ? = call QUADRA_GET_DESCRICAO(?) }");
				cstm.registerOutParameter(1, Types.INTEGER);
				cstm.setString(2, descQuadra);
				cstm.execute();
				rset = cstm.getResultSet();
				while (rset.next()) {
					quadra = new Quadras(rset.getInt("CODQUADRA"), rset.getInt("TIPO"), rset.getString("DESCRICAO"),
							rset.getInt("SITUACAO"), rset.getInt("COBERTA"), null);
					quadra.setEsporte(rset.getString("ESPORTE"));
				}
			} catch (Exception ex) {
				log.error(ex.getMessage(), new SQLException(ex.getMessage()));
			}
		} catch (Throwable e) {
			// qualquer outro erro e ignorado; a quadra encontrada ate aqui e devolvida
		}
		// Runs after both catches rather than in a finally block. Because the outer catch takes
		// every Throwable, this line is reached on every path.
		ConnectionFactory.fecharConexoes(rset, cstm, pstm, conn);
		return quadra;
	}
}
